/*
 * Holds the single app-wide RadioService; initialise must run before shared is read, or reading it
 * throws.
 */
package com.allavia.radioapps.service

object RadioServiceManager {
    lateinit var shared: RadioService
        private set

    fun initialise(service: RadioService) {
        shared = service
    }
}
