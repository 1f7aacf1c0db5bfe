// Stand-in for Crashlytics, Fabric's crash-reporting kit (not served): a plain kit that Fabric starts.
package com.crashlytics.android

class Crashlytics
