package ch.e2e.net;

import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class FileServer implements Logging, FileServerConstants {

    private Socket client;

    private FileServerInputStream in;

    private FileServerOutputStream out;

    /**
     * Timeout for write operations.
     */
    private long timeout = 120000;

    /**
     * Flag, wich indicates that a {@link #writeObject(Object)}-transaction has actually reached the timeout-threshold. (Therefore check after completion of an transaction, wheter to throw a {@link TimeoutException}).
     */
    private volatile boolean timeoutReached = false;

    public FileServer(Socket client, FileServerOutput output) {
        this.client = client;
        try {
            this.in = new FileServerInputStream(client.getInputStream(), output);
            this.out = new FileServerOutputStream(client.getOutputStream(), output);
        } catch (IOException e) {
            if (output != null) {
                output.log("Caught a " + e.getClass().getName() + ": " + e.getMessage());
            }
            logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
            logger.throwing(getClass().getName(), "<init>", e);
        }
    }

    public void setOutput(FileServerOutput output) {
        in.setOutput(output);
        out.setOutput(output);
    }

    /**
     * Sets the period (in milliseconds) in which a Client must send an acknowledge for a sent object. If no acknowledge is sended in this period, the client is considered to be a "dead" client.
     * Default is 120'000ms.
     * 
     * @param timeout
     *            the timeout for the current transaction(s) in ms.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void writeObject(Object obj) throws IOException {
        out.writeObject(obj);
        timeoutReached = false;
        Timer timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTask(), timeout);
        Object transferMessage = null;
        try {
            transferMessage = in.readProtocolLine();
        } catch(IOException ioEx) {
            // since the in (input from client socket) is already closed by now (by the Timer-Thread), a new IOEX is triggerd here.
            if (timeoutReached) {
                close();
                throw new TimeoutException(timeout); 
            }
            throw ioEx;
        } finally {
            timeoutTimer.cancel();
        }
        
        if (TRANSFER_ABORTED.equals(transferMessage)) {
            throw new IOException("Transfer of '" + obj + "' aborted.");
        } else if (!TRANSFER_SUCCESSFULL.equals(transferMessage)) {
            throw new IOException("Unknow error tranfering '" + obj + "'.");
        }
    }

    public void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // should never happen!
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // should never happen!
        }
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            // should never happen!
        }
    }

    public Object readObject() throws IOException {
        Object obj = in.readObject();
        out.writeProtocolLine(TRANSFER_SUCCESSFULL);
        return obj;
    }

    /**
     * Internal TimerTask-implementation to ensure, that a Client has reached the timeout (i.e. because of broken connection etc.). Timout also counts, if the transfer itself is blocked.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            timeoutReached = true;    
            try {
                in.close(); // implicitly interrupts any reads this.in might be blocked in.
            } catch (IOException e) {
                // do nothing
            }
        }
        
    }
}
