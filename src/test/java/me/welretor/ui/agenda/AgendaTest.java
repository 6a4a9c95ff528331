package me.welretor.ui.agenda;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
        AgendaEvent.forgetEarlierApps();
    }

    @After
    public void forgetApp() {
        AgendaEvent.forgetEarlierApps();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theAgendaShowsTheSessionsOfADay() {
        ShadowLog.stream = System.out;
        AgendaEvent agenda = new AgendaEvent();
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", "\"Location\": \"Hall A\"");
        agenda.addSession("Closing panel", "2030-05-02T16:00:00Z", "2030-05-02T17:00:00Z", null);
        AppDriver app = agenda.openTab("Agenda");
        List<String> texts = app.visibleTexts();
        System.out.println("TEXTS " + app.current() + " " + texts);
        assertTrue(texts.toString(), texts.contains("Opening keynote"));
    }
}
