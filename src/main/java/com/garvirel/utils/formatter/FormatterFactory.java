package com.garvirel.utils.formatter;

/**
 * The "formatter" bean, for formatting parameters by locale. Nothing in this library calls a
 * member of it yet: it is handed out by the component factory as it is.
 */
public class FormatterFactory {
}
