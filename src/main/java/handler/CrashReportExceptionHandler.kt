/*
 * Gives crashhandler.CrashHandler a second name in this package, with no code of its own.
 */
package handler

typealias CrashReportExceptionHandler = crashhandler.CrashHandler
