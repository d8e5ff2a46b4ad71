package ch.e2e.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Redirects one of the standard streams: once enabled, what is printed to it is handed to every
 * OutputDestination, and to the original stream while that is enabled.
 */
public abstract class OutputRedirector extends OutputStream
{
    private final List<OutputDestination> destinations = new CopyOnWriteArrayList<OutputDestination>();
    private PrintStream originalStream;
    private boolean originalStreamEnabled = true;

    /**
     * @return the standard stream redirected, e.g. System.out.
     */
    protected abstract PrintStream getStream();

    /**
     * Installs the given stream as the standard stream, e.g. with System.setOut.
     */
    protected abstract void setStream(PrintStream stream);

    public void addOutputDestination(OutputDestination destination)
    {
        destinations.add(destination);
    }

    public synchronized void setEnabled(boolean enabled)
    {
        if (enabled && originalStream == null)
        {
            originalStream = getStream();
            setStream(new PrintStream(this, true));
        }
        else if (!enabled && originalStream != null)
        {
            setStream(originalStream);
            originalStream = null;
        }
    }

    public void setOriginalStreamEnabled(boolean enabled)
    {
        originalStreamEnabled = enabled;
    }

    @Override
    public void write(int b) throws IOException
    {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException
    {
        PrintStream original = originalStream;
        if (original != null && originalStreamEnabled)
        {
            original.write(bytes, offset, length);
        }
        String text = new String(bytes, offset, length);
        for (OutputDestination destination : destinations)
        {
            destination.print(text);
        }
    }
}
