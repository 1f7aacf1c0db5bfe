/*
 * Base for a predicate over items of type T whose subclasses decide what matches and what state
 * goes into a Bundle.
 */
package com.allavia.radioapps.ui.adapters

import android.os.Bundle

abstract class Filter<T> {

    var textValue = ""
    abstract fun filter(item: T): Boolean
    abstract fun savedInstanceState(): Bundle?

    open fun hasText(): Boolean {
        return false
    }

    constructor()
    constructor(bundle: Bundle) {
    }
}
