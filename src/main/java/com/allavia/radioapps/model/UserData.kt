package com.allavia.radioapps.model

/**
 * The station's account on the station server, read from json/user.json.
 */
class UserData {
    var name: String = ""
    var password: String = ""
}
