package ch.e2e.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class EventControllerTest {

    static class FiredEvent extends EventObject {
        FiredEvent() { super("test"); }
    }
    static class VetoedEvent extends FiredEvent {}
    static class FailingEvent extends FiredEvent {}
    static class RegisteredEvent extends FiredEvent {}
    static class FirstDefaultEvent extends FiredEvent {}
    static class SecondDefaultEvent extends FiredEvent {}
    static class ThirdDefaultEvent extends FiredEvent {}

    static class Recorder implements EventExecuter {
        List<EventObject> events = new ArrayList<EventObject>();
        public void execute(EventObject event) { events.add(event); }
    }

    public static class DefaultExecuter implements EventExecuter {
        static int created;
        static List<EventObject> events = new ArrayList<EventObject>();
        public DefaultExecuter() { created++; }
        public void execute(EventObject event) { events.add(event); }
    }

    public static class InheritingExecuter extends DefaultExecuter {}

    @After
    public void restoreHandlers() {
        EventController.setExceptionHandler(new DefaultExceptionHandler());
        EventController.setDefaultHandler(null);
    }

    @Test
    public void firedEventsReachEveryRegisteredExecuter() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        EventController.register(first, FiredEvent.class);
        EventController.register(second, FiredEvent.class);
        FiredEvent event = new FiredEvent();
        EventController.fire(event);
        assertSame(event, first.events.get(0));
        assertSame(event, second.events.get(0));

        EventController.unregister(second, event);
        EventController.fire(event);
        assertEquals(2, first.events.size());
        assertEquals(1, second.events.size());
        EventController.unregister(first, FiredEvent.class);
    }

    @Test
    public void vetoReachesTheCallerAndOtherFailuresTheExceptionHandler() {
        final VetoedEvent vetoed = new VetoedEvent();
        EventController.register(new EventExecuter() {
            public void execute(EventObject event) { throw new EventExecutionVetoException(event, "no"); }
        }, VetoedEvent.class);
        try {
            EventController.fire(vetoed);
            fail();
        } catch (EventExecutionVetoException e) {
            assertSame(vetoed, e.getEvent());
        }

        final IllegalStateException failure = new IllegalStateException("broken");
        EventController.register(new EventExecuter() {
            public void execute(EventObject event) { throw failure; }
        }, FailingEvent.class);
        final List<RuntimeTargetException> handled = new ArrayList<RuntimeTargetException>();
        EventController.setExceptionHandler(new ExceptionHandler() {
            public void doExceptionHandling(RuntimeTargetException e) { handled.add(e); }
        });
        EventController.fire(new FailingEvent());
        assertSame(failure, handled.get(0).getTargetException());
    }

    @Test
    public void registeringTwiceIsRefusedUnlessSavely() {
        Recorder recorder = new Recorder();
        EventController.register(recorder, RegisteredEvent.class);
        try {
            EventController.register(recorder, RegisteredEvent.class);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("allready registered"));
        }
        EventController.registerSavely(recorder, RegisteredEvent.class);
        EventController.fire(new RegisteredEvent());
        assertEquals(1, recorder.events.size());

        EventController.unregisterSavely(recorder, RegisteredEvent.class);
        EventController.unregisterSavely(recorder, RegisteredEvent.class);
        EventController.fire(new RegisteredEvent());
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void defaultExecuterIsCreatedOnFirstFireAndRunsOnce() {
        DefaultHandler handler = new DefaultHandler() {};
        handler.putHandler(FirstDefaultEvent.class, DefaultExecuter.class);
        handler.putHandler(SecondDefaultEvent.class, DefaultExecuter.class);
        EventController.setDefaultHandler(handler);
        assertEquals(0, DefaultExecuter.created);

        FirstDefaultEvent first = new FirstDefaultEvent();
        EventController.fire(first);
        assertEquals(1, DefaultExecuter.created);
        assertEquals(1, DefaultExecuter.events.size());
        assertSame(first, DefaultExecuter.events.get(0));

        EventController.fire(new FirstDefaultEvent());
        EventController.fire(new SecondDefaultEvent());
        assertEquals(1, DefaultExecuter.created);
        assertEquals(1, DefaultExecuter.events.size());

        // an executer whose superclass implements the interface is accepted too
        handler.putHandler(ThirdDefaultEvent.class, InheritingExecuter.class);
        EventController.fire(new ThirdDefaultEvent());
        assertEquals(2, DefaultExecuter.events.size());
    }
}
