package ch.e2e.io;

/**
 * A receiver of the text printed to a stream redirected by SystemOutRedirector or
 * SystemErrRedirector.
 */
public interface OutputDestination
{
    public void println();

    public void println(String message);

    public void print(String message);
}
