package ch.e2e.io;

import java.io.PrintStream;

/**
 * Redirects System.err to the registered OutputDestinations.
 */
public class SystemErrRedirector extends OutputRedirector
{
    private static final SystemErrRedirector instance = new SystemErrRedirector();

    private SystemErrRedirector()
    {
    }

    public static SystemErrRedirector getInstance()
    {
        return instance;
    }

    @Override
    protected PrintStream getStream()
    {
        return System.err;
    }

    @Override
    protected void setStream(PrintStream stream)
    {
        System.setErr(stream);
    }
}
