/*
 * Routes every log call through one process-wide object. Each overload normalizes its tag and
 * arguments, turns throwables into stack-trace text, and ends in emit, which drops anything below
 * minLevel and passes the text to every printer. The overloads that take a format check the level
 * before calling String.format, so filtered calls skip that work. While enabled is set, emit puts
 * a timestamp and the calling class, method and line in front of each message, found by scanning
 * the current thread's stack. setLevel is the only writer of minLevel.
 */
package app.log

import android.util.Log
import app.util.CallbackUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Locale

internal object Logger {
    /**
     * Starts with one AndroidLogger, and each emitted message goes to every printer in list order.
     */
    private val printers = mutableListOf<LogPrinter>().apply {
        add(AndroidLogger())
    }

    // Prefixes each message with the caller's location.
    private var enabled: Boolean = true
    private val defaultTag: LogTag = LogTag.DEFAULT
    private val ignoredClassNames = setOf(Logger::class.java.name)
    private val timestampFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    /**
     * This is the starting threshold, so only WARN and ERROR messages pass until setLevel is
     * called.
     */
    private var minLevel = LogLevel.WARN

    /**
     * Log only internal sdk logs
     */
    @JvmStatic
    internal fun logInternal(msg: String) {
        logInternal(LogTag.DEFAULT, msg)
    }

    @JvmStatic
    fun logInternal(tag: LogTag, msg: String) {
        val level = LogLevel.INTERNAL
        // INTERNAL has order 0, but setLevel stores VERBOSE in place of INTERNAL, so minLevel
        // stays at order 2 or higher and these messages stop here.
        if (!isLoggable(level)) return

        emit(tag.tag, level, msg)
    }

    // This method checks if a message is loggable based on its level.
    private fun isLoggable(level: LogLevel): Boolean = level.order >= minLevel.order

    @JvmStatic
    @JvmName("infoL")
    fun info(tag: LogTag, msg: String?) {
        info(tag.tag, msg)
    }

    @JvmStatic
    @JvmName("infoL")
    fun info(tag: LogTag, format: String?, vararg args: Any?) {
        info(tag.tag, format, *args)
    }

    @JvmStatic
    @JvmName("infoForce")
    fun info(tag: String, msg: String?) {
        // This overload does no check of its own, so the level gate inside emit still applies.
        emit(tag, LogLevel.INFO, msg)
    }

    @JvmStatic
    fun info(tag: String, format: String?, vararg args: Any?) {
        val level = LogLevel.INFO
        if (!isLoggable(level)) return

        // With no args the text is used as it is, so a literal % is not read as a specifier. A
        // null format stays null, and emit prints it as empty.
        emit(tag, level, if (args.isEmpty()) format else format?.let { String.format(format, *args) })
    }

    @JvmStatic
    fun info(format: String?, vararg args: Any) {
        info(defaultTag, format, *args)
    }

    // Function to emit log
    private fun emit(tag: String, level: LogLevel, msg: String?) {
        // Every path reaches this gate, including the overloads that call emit without checking
        // first.
        if (!isLoggable(level)) return

        // callerInfo runs inside the loop, so each printer triggers its own stack scan and
        // timestamp.
        printers.forEach { printer ->
            printer.print(level, tag, (if (enabled) "${callerInfo()} " else "") + (msg ?: ""))
        }
    }

    private fun stackTraceToString(e: Throwable): String {
        // Walks the cause chain, and if any link is an UnknownHostException the whole trace
        // becomes an empty string.
        var unknownHostCheck: Throwable? = e
        while (unknownHostCheck != null) {
            if (unknownHostCheck is UnknownHostException) {
                return ""
            }
            unknownHostCheck = unknownHostCheck.cause
        }
        // Otherwise the full trace, causes included, is written through a PrintWriter that is
        // flushed before the buffer is read.
        val errors = StringWriter()
        val pw = PrintWriter(errors)
        e.printStackTrace(pw)
        pw.flush()
        return errors.toString()
    }

    @JvmStatic
    fun verbose(format: String, vararg args: Any) {
        verbose(defaultTag, format, *args)
    }

    // This method logs a verbose message.
    fun verbose(tag: LogTag, format: String, vararg args: Any) {
        verbose(tag.tag, format, *args)
    }

    // This method logs a verbose message.
    fun verbose(tag: String, format: String, vararg args: Any) {
        val level = LogLevel.VERBOSE
        if (!isLoggable(level)) return

        var message = format
        // Formatting is skipped when there are no args, so the format text is logged as it is.
        if (args.isNotEmpty()) {
            message = String.format(message, *args)
        }

        emit(tag, level, message)
    }

    internal fun logLowestPriority(tag: LogTag, vararg logs: Pair<LogLevel, String>) {
        // Keeps the pairs that pass the threshold and emits only the one with the smallest order.
        // For example, with minLevel WARN, (DEBUG, a) and (ERROR, b) emit b, while with minLevel
        // VERBOSE they emit a. Nothing is emitted when no pair passes.
        logs.filter { isLoggable(it.first) }
            .minByOrNull { it.first.order }
            ?.let { emit(tag.tag, it.first, it.second) }
    }

    /**
     * The single-message form goes through logInternal, so the INTERNAL threshold applies to it.
     */
    internal fun logLowestPriority(tag: LogTag, msg: String) = logInternal(tag, msg)

    internal fun setLevel(value: LogLevel) {
        // INTERNAL is stored as VERBOSE, so the threshold cannot fall below order 2.
        minLevel = if (value == LogLevel.INTERNAL) LogLevel.VERBOSE else value
    }

    fun setLevel(value: app.core.LogLevel) {
        // Maps the public level onto the internal enum first, and that mapping never yields
        // INTERNAL or DEV.
        setLevel(LogLevel.fromExternalLevel(value))
    }

    /**
     * Scans frames from the top. Once a Logger frame is seen (a case-insensitive match), the first
     * later frame whose class neither starts with Logger's name, which skips nested classes, nor
     * is in ignoredClassNames counts as the caller. Returns null if neither happens.
     */
    private fun findCallerElement(elements: Array<StackTraceElement>): String? {
        val thisClassName: String = Logger::class.java.name
        var foundLogger = false
        var tempElement: StackTraceElement? = null
        for (element in elements) {
            val className = element.className
            if (className.equals(thisClassName, true)) {
                foundLogger = true
            }
            if (foundLogger) {
                if (!className.startsWith(thisClassName) && !ignoredClassNames.contains(className)) {
                    tempElement = element
                    break
                }
            }
        }
        if (tempElement == null) {
            return null
        }

        val element = tempElement
        val className = element.className.split(".").toTypedArray()
        val methodName = element.methodName
        val lineNumber = element.lineNumber

        return "[" + timestampFormat.format(System.currentTimeMillis()) + " " +
                className[className.size - 1] + ":" + methodName + "():" + lineNumber + "]"
    }

    @JvmStatic
    fun dev(format: String, vararg args: Any) {
        dev(defaultTag, format, *args)
    }

    @JvmStatic
    fun dev(e: Throwable?) {
        dev(defaultTag, e)
    }

    fun dev(tag: LogTag, format: String, vararg args: Any) {
        dev(tag.tag, format, *args)
    }

    @JvmStatic
    fun dev(tag: LogTag, e: Throwable?) {
        dev(tag.tag, e)
    }

    @JvmStatic
    fun dev(tag: String, e: Throwable?) {
        // A null throwable becomes an empty message.
        dev(tag, throwableToString(e))
    }

    fun dev(tag: String, format: String, vararg args: Any) {
        val level = LogLevel.DEV
        if (!isLoggable(level)) return

        var message = format
        if (args.isNotEmpty()) {
            message = String.format(message, *args)
        }

        emit(tag, level, message)
    }

    private fun callerInfo() =
        findCallerElement(Thread.currentThread().stackTrace) ?: ""

    /////// Debug
    @JvmStatic
    fun debug(msg: String?) {
        debug(defaultTag, msg)
    }

    @JvmStatic
    @JvmName("debugMessage")
    fun debug(msg: String?, t: Throwable?) {
        debug(defaultTag, msg, t)
    }

    @JvmStatic
    fun debug(e: Throwable?) {
        debug(defaultTag, e)
    }

    @JvmStatic
    fun debug(tag: LogTag, msg: String?) {
        debug(tag.tag, msg)
    }

    @JvmStatic
    fun debug(tag: LogTag, msg: String?, e: Throwable?) {
        debug(tag.tag, msg, e)
    }

    @JvmStatic
    fun debug(tag: LogTag, e: Throwable?) {
        debug(tag.tag, e)
    }

    @JvmStatic
    fun debug(tag: String, msg: String?) {
        emit(tag, LogLevel.DEBUG, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String?, e: Throwable?) {
        debug(tag, msg + "\n" + throwableToString(e))
    }

    @JvmStatic
    fun debug(tag: String, e: Throwable?) {
        debug(tag, throwableToString(e))
    }

    /////// Error
    @JvmStatic
    fun error(msg: String?) {
        error(defaultTag, msg)
    }

    @JvmStatic
    fun error(e: Throwable?) {
        error(defaultTag, e)
    }

    @JvmStatic
    fun error(tag: LogTag, msg: String?) {
        error(tag.tag, msg)
    }

    @JvmStatic
    fun error(tag: LogTag, e: Throwable?) {
        error(tag.tag, e)
    }

    @JvmStatic
    fun error(tag: String, msg: String?) {
        emit(tag, LogLevel.ERROR, msg)
    }

    @JvmStatic
    fun error(tag: String, e: Throwable?) {
        error(tag, throwableToString(e))
    }

    fun throwableToString(e: Throwable?) =
        if (e == null) "" else when {
            // Uses the platform's Log.getStackTraceString unless CallbackUtils asks for the custom
            // renderer above.
            !CallbackUtils.shouldUseCustomStackTrace() -> Log.getStackTraceString(e)
            else -> stackTraceToString(e)
        }

    ///// Warn
    @JvmStatic
    fun warn(msg: String?) {
        warn(defaultTag, msg)
    }

    @JvmStatic
    fun warn(msg: String?, vararg args: Any) {
        warn(defaultTag, msg, *args)
    }

    @JvmStatic
    fun warn(e: Throwable?) {
        warn(defaultTag, e)
    }

    @JvmStatic
    fun warn(tag: LogTag, msg: String?) {
        warn(tag.tag, msg)
    }

    @JvmStatic
    fun warn(tag: LogTag, msg: String?, vararg args: Any) {
        warn(tag.tag, msg, *args)
    }

    @JvmStatic
    fun warn(tag: LogTag, e: Throwable?) {
        warn(tag.tag, e)
    }

    @JvmStatic
    fun warn(tag: String, msg: String?) {
        emit(tag, LogLevel.WARN, msg)
    }

    @JvmStatic
    fun warn(tag: String, format: String?, vararg args: Any) {
        val level = LogLevel.WARN
        if (!isLoggable(level)) return

        // Unlike info, this formats even when args is empty, so a % in the text is parsed as a
        // specifier.
        emit(tag, level, if (format == null) null else String.format(format, *args))
    }

    @JvmStatic
    fun warn(tag: String, e: Throwable?) {
        // The named argument selects the plain-message overload instead of the vararg one, so the
        // stack trace never passes through String.format.
        warn(tag, msg = throwableToString(e))
    }
}
