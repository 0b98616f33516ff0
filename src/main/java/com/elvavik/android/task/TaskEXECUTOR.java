/*
 * Defines a public class with no members.
 */
package com.elvavik.android.task;

public class TaskEXECUTOR {
}
