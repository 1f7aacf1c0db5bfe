/*
 * Contract for a container that rechecks its parts, as FormFragment does when it enables save.
 */
package com.allavia.radioapps.ui.form

interface Form {

    fun checkComponents()

}
