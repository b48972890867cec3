package com.belbeno.log;

/**
 * Where the library's log lines go. The library's caller implements it, so the library picks no
 * logging framework of its own.
 */
public interface ILogSink
{
    void log(long level, String message);

    void log(long level, String source, String message);
}
