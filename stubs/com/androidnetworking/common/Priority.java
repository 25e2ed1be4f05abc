// Stand-in for Fast Android Networking's request priority (com.androidnetworking.common.Priority): the value the app passes.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
