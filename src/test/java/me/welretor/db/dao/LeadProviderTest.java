/*
 * Signs in user 10, parses three leads with the v2 Gson parser, and stores the first through the
 * batch from RemoteContentHandler.parseLeads and the other two by direct insert. It then reads
 * them back through the list, per-id and temp-id URIs, with read turning the first row of a query
 * into a Lead. The list is expected to show the stored server lead and only the unsynced lead
 * whose User id matches the signed-in user.
 */
package me.welretor.db.dao;

import static me.welretor.db.dao.Rows.column;
import static me.welretor.db.dao.Rows.resolver;
import static me.welretor.db.dao.Rows.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.LeadsTable;
import me.welretor.image.Utils;
import me.welretor.model.Lead;
import me.welretor.model.User;

/**
 * The lead URIs of LeadsTable, with leads from the server and leads scanned on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadProviderTest {

    private static Lead read(Uri uri) {
        Cursor cursor = resolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            return new Lead(cursor);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void leadListHoldsSyncedLeadsAndTheUnsyncedOnesOfTheSignedInUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User me = new User();
        me.setId("10");
        // The signed-in id decides which scanned lead the list shows: Mo belongs to user 10, Ned
        // to user 11.
        StateManager.setLoggedIn(context, me, "token");
        // Only the first lead carries a server Id; the other two have just a TempId.
        List<Lead> leads = Utils.createV2GsonParser().fromJson("[{\"Id\":\"s1\",\"LeadUser\":{\"FirstName\":\"Lia\",\"Company\":\"Acme\"},"
                + "\"Notes\":\"Call back\",\"Qualification\":4,\"Created\":\"2030-05-01T10:00:00Z\",\"User\":{\"Id\":\"99\"}},"
                + "{\"TempId\":\"t2\",\"LeadUser\":{\"FirstName\":\"Mo\"},\"User\":{\"Id\":\"10\"}},"
                + "{\"TempId\":\"t3\",\"LeadUser\":{\"FirstName\":\"Ned\"},\"User\":{\"Id\":\"11\"}}]", new TypeToken<List<Lead>>() {}.getType());
        // The first comes from the server, the others were scanned here and wait for their sync.
        resolver().applyBatch(context.getString(R.string.provider_authority),
                new ArrayList<>(new RemoteContentHandler().parseLeads(leads.subList(0, 1))));
        resolver().insert(LeadsTable.CONTENT_URI, Lead.getContentValuesForLead(leads.get(1)));
        resolver().insert(LeadsTable.CONTENT_URI, Lead.getContentValuesForLead(leads.get(2)));

        // Ned is stored but left out, since his User id 11 is not the signed-in one.
        assertEquals(Arrays.asList("Lia", "Mo"), column(LeadsTable.buidLeadsListUri(), LeadsTable.LeadColumns.FIRST_NAME));
        Lead lead = read(LeadsTable.buildLeadForId("s1"));
        assertEquals("Acme", lead.getLeadUser().getCompany());
        assertEquals("Call back", lead.getNotes());
        assertEquals(4, lead.getQualification());
        // A lead stored through the parseLeads batch reads back as synced.
        assertTrue(lead.isSynced());

        // Once uploaded, the scanned lead is found under the server's id.
        resolver().update(LeadsTable.buildLeadFortempId("t2"), values(LeadsTable.LeadColumns.LEAD_ID, "s2"), null, null);
        // The update only sets LEAD_ID to s2: the temp id stays and the lead still reads as
        // unsynced.
        lead = read(LeadsTable.buildLeadForId("s2"));
        assertEquals("t2", lead.getTempId());
        assertFalse(lead.isSynced());
    }
}
