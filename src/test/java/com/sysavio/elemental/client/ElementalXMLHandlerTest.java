/*
 * Tests the two tasks of ElementalXMLHandler: turning a profile document into a job with
 * createJobFromProfile, and finding a profile id by exact name in a profile list. Job building is
 * checked with non-ASCII text and against each kind of bad input, which must raise
 * IllegalArgumentException with a message naming the cause.
 */
package com.sysavio.elemental.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Nodes;

import org.junit.Test;

public class ElementalXMLHandlerTest {

    private final ElementalXMLHandler handler = new ElementalXMLHandler();

    static String encryptedProfile() throws Exception {
        // The profile path is relative to the working directory, so these tests expect to run from
        // the project root.
        return new String(Files.readAllBytes(Paths.get("stubs/profiles/2.xml")), StandardCharsets.UTF_8);
    }

    @Test
    public void profileBecomesAJob() throws Exception {
        // Non-ASCII text in the destination and user data checks that characters survive the
        // conversion unchanged.
        String xml = handler.createJobFromProfile(encryptedProfile(), "/in/a.mov", "/out/cr\u00e8me", "key-9", "order 7 \u2013 \u00e9t\u00e9");
        Document job = new Builder().build(new StringReader(xml));

        assertEquals("job", job.getRootElement().getLocalName());
        assertEquals(0, job.getRootElement().getAttributeCount());
        // The job root has no attributes, and profile id, name, description and permalink are
        // removed.
        assertEquals(0, job.query("//id | /*/name | /*/description | /*/permalink").size());
        Nodes uris = job.query("//destination/uri");
        assertEquals(4, uris.size());
        for (int i = 0; i < uris.size(); i++) {
            assertEquals("/out/cr\u00e8me", uris.get(i).getValue());
        }
        assertEquals("key-9", job.query("//verimatrix_settings/resourceid").get(0).getValue());
        assertEquals("/in/a.mov", job.query("/job/input/file_input/uri").get(0).getValue());
        Nodes userData = job.query("/job/user_data");
        assertEquals(1, userData.size());
        assertEquals("order 7 \u2013 \u00e9t\u00e9", userData.get(0).getValue());
    }

    @Test
    public void profileThatCannotMakeAJobIsRejected() throws Exception {
        String profile = encryptedProfile();
        // The cases are: a root that is not a profile, an empty source, a null destination
        // (reported as blank), an empty key, a profile whose verimatrix settings were renamed, and
        // a profile with no destination.
        assertRejected("<job_profile_list/>", "/in/a.mov", "/out/a", "k", "not a profile");
        assertRejected(profile, "", "/out/a", "k", "source");
        assertRejected(profile, "/in/a.mov", null, "k", "blank");
        assertRejected(profile, "/in/a.mov", "/out/a", "", "encryptionKey");
        assertRejected(profile.replace("<verimatrix_settings>", "<other>").replace("</verimatrix_settings>", "</other>"),
                "/in/a.mov", "/out/a", "k", "resourceid");
        assertRejected("<job_profile><name>x</name></job_profile>", "/in/a.mov", "/out/a", "k", "destination");
    }

    private void assertRejected(String profile, String source, String destination, String key, String reason)
            throws Exception {
        try {
            // User data is always null here, so the rejections do not depend on it.
            handler.createJobFromProfile(profile, source, destination, key, null);
            fail("accepted a profile that should fail on " + reason);
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }

    @Test
    public void profileIdIsFoundByExactName() {
        String list = "<job_profile_list>"
                + "<job_profile href=\"/job_profiles/4\"><name>mp4</name></job_profile>"
                + "<job_profile href=\"/job_profiles/5\"><name>it's \"hd\"</name></job_profile>"
                + "<job_profile href=\"/job_profiles/6\"><name>twice</name></job_profile>"
                + "<job_profile href=\"/job_profiles/7\"><name>twice</name></job_profile>"
                + "</job_profile_list>";

        // The id is taken from the end of the href. Matching is exact, so "mp" finds nothing; a
        // name held by two profiles returns null; quotes in a name still match.
        assertEquals("4", handler.getProfileIdFromProfileList("mp4", list));
        assertEquals("5", handler.getProfileIdFromProfileList("it's \"hd\"", list));
        assertNull(handler.getProfileIdFromProfileList("mp", list));
        assertNull(handler.getProfileIdFromProfileList("twice", list));
        try {
            // A document that is not a profile list is refused, with the searched name in the
            // message.
            handler.getProfileIdFromProfileList("mp4", "<job_profile/>");
            fail("accepted a document that is not a profile list");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("mp4"));
        }
    }
}
