package app.compat;

/** The arguments type of an accessibility action; only its class is used. */
public final class ProgressArgs {}
