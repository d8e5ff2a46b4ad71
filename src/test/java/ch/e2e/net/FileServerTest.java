/*
 * Connects two FileServer endpoints over a loopback socket and sends a file and a string between
 * them. Each read runs on an executor thread, because writeObject waits for the peer to answer.
 * The Output callbacks record transfer start, progress and end. A hand-written abort line makes
 * the write fail, and a peer that never answers makes it time out.
 */
package ch.e2e.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileServerTest {

    /**
     * A fresh loopback server socket on an ephemeral port, with a backlog of 1, is created before
     * each test and closed after it.
     */
    private ServerSocket serverSocket;
    private ExecutorService executor = Executors.newCachedThreadPool();

    static class Output implements FileServerOutput {
        /**
         * A synchronized list, because callbacks may arrive from the executor thread as well as
         * from the test thread.
         */
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        public void log(String status) { events.add("log"); }
        public void transferStart(String filename) { events.add("start " + filename); }
        public void transferEnd(String filename) { events.add("end " + filename); }
    }

    @Before
    public void listen() throws IOException {
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void stop() throws IOException {
        serverSocket.close();
        executor.shutdownNow();
    }

    private Socket connect() throws IOException {
        return new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort());
    }

    /**
     * The read runs on another thread: the writing side does not return until the reading side has
     * answered, so doing both on one thread would block.
     */
    private Future<Object> read(final FileServer reader) {
        return executor.submit(new Callable<Object>() {
            public Object call() throws IOException {
                return reader.readObject();
            }
        });
    }

    @Test(timeout = 20000)
    public void sendsFilesAndStringsBothWays() throws Exception {
        Output clientOutput = new Output();
        Output serverOutput = new Output();
        // The client connects before accept is called, so accept finds the pending connection in
        // the backlog and does not block.
        FileServer client = new FileServer(connect(), clientOutput);
        FileServer server = new FileServer(serverSocket.accept(), serverOutput);

        // Three full buffers plus 17 bytes make the transfer span several chunks, with a short
        // last chunk.
        byte[] data = new byte[3 * FileServerConstants.BUFF_SIZE + 17];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // a name of several bytes a character arrives as the platform's encoding gives it back
        String name = new String("Grüße.bin".getBytes());
        Future<Object> received = read(server);
        client.writeObject(new FileObject(name, data));
        FileObject file = (FileObject) received.get();
        assertEquals(name, file.getFilename());
        assertArrayEquals(data, file.getData());

        received = read(client);
        server.writeObject("hello");
        assertEquals("hello", received.get());

        // On both sides the start event comes first, then at least one log call and an end event
        // for the same name.
        for (Output output : new Output[] {clientOutput, serverOutput}) {
            assertEquals("start " + name, output.events.get(0));
            assertTrue(output.events.contains("log"));
            assertTrue(output.events.contains("end " + name));
        }
        client.close();
        server.close();
    }

    @Test(timeout = 20000)
    public void abortedTransferGivesIOException() throws Exception {
        // A null output is accepted.
        FileServer client = new FileServer(connect(), null);
        Socket peer = serverSocket.accept();
        // The peer writes the abort line without reading anything, and the client's write then
        // fails with an IOException that quotes the object.
        peer.getOutputStream().write((FileServerConstants.TRANSFER_ABORTED + "\n").getBytes());
        try {
            client.writeObject("refused");
            fail();
        } catch (IOException e) {
            assertEquals("Transfer of 'refused' aborted.", e.getMessage());
        }
        peer.close();
        client.close();
    }

    @Test(timeout = 60000)
    public void silentPeerGivesTimeoutException() throws Exception {
        for (int i = 0; i < 30; i++) {
            FileServer client = new FileServer(connect(), null);
            Socket peer = serverSocket.accept();
            // With a 50 ms timeout and a peer that never reads or answers, writeObject throws
            // TimeoutException. The check is repeated 30 times.
            client.setTimeout(50);
            try {
                client.writeObject("unanswered");
                fail();
            } catch (TimeoutException e) {
                // expected
            }
            InputStream in = peer.getInputStream();
            // The loop ends only at end of stream, so it depends on the client having closed its
            // socket after the timeout.
            while (in.read() != -1) {
                // the client closed the connection
            }
            peer.close();
        }
    }
}
