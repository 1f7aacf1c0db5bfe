/*
 * Keeps the app user's identity, with a random device id created per instance.
 */
package com.allavia.radioapps.model

import java.util.UUID

class UserDetails {
    /**
     * Each new instance gets a fresh random UUID string, unless internal code or deserialization
     * overwrites it.
     */
    var deviceId = UUID.randomUUID().toString()
        internal set

    internal var userNumber: String = ""
    internal var userName: String = ""
    internal var userNickname: String = ""

    /**
     * True only when both name and number are non-empty; the nickname is not checked.
     */
    fun isDefined(): Boolean {
        if (userName.isNotEmpty() && userNumber.isNotEmpty()) {
            return true
        }
        return false;
    }

    fun getUserName(): String? {
        return userName
    }

    fun setUserName(value: String?) {
        // A null value is ignored, so the previous value, initially an empty string, stays in
        // place.
        value ?: return
        userName = value
    }

    fun getUserNickname(): String? {
        return userNickname
    }

    fun setUserNickname(value: String?) {
        value ?: return
        userNickname = value
    }

    fun getUserNumber(): String? {
        return userNumber
    }

    fun setUserNumber(value: String?) {
        value ?: return
        userNumber = value
    }
}
