package ch.e2e.io;

import java.io.PrintStream;

/**
 * Redirects System.out to the registered OutputDestinations.
 */
public class SystemOutRedirector extends OutputRedirector
{
    private static final SystemOutRedirector instance = new SystemOutRedirector();

    private SystemOutRedirector()
    {
    }

    public static SystemOutRedirector getInstance()
    {
        return instance;
    }

    @Override
    protected PrintStream getStream()
    {
        return System.out;
    }

    @Override
    protected void setStream(PrintStream stream)
    {
        System.setOut(stream);
    }
}
