/*
 * Checks transformWordToHtml on the module registered as "RCTFilesManager" in the started
 * activity's ReactInstanceManager, so it runs with the app's own context. Each case hands it a
 * fresh TestPromise and reads the settled value or error right after the call returns.
 */
package com.melverix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melverix.modules.RCTFilesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** RCTFilesManager.transformWordToHtml, called on the module the app created at start. */
@RunWith(RobolectricTestRunner.class)
public class WordToHtmlTest {

    private RCTFilesManager filesManager;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume before its instance manager
        // is asked for the module.
        filesManager = (RCTFilesManager) Robolectric.buildActivity(MainActivity.class).setup().get()
                .getReactInstanceManager().getNativeModules().get("RCTFilesManager");
    }

    private TestPromise transform(String wordFileUrl) {
        TestPromise promise = new TestPromise();
        filesManager.transformWordToHtml(wordFileUrl, promise);
        return promise;
    }

    @Test
    public void docxAndDocResolveHtmlWithTheirTextAndBoldRun() throws Exception {
        for (String url : new String[]{"file://" + new File(getClass().getResource("/sample.docx").toURI()),
                new File(getClass().getResource("/sample.doc").toURI()).getPath()}) {
            String html = (String) transform(url).value;
            assertTrue(html.contains("Scanned page"));
            // Whitespace is stripped first so "font-weight: bold" also matches.
            assertTrue(html.replaceAll("\\s", "").contains("font-weight:bold"));
            assertTrue(html.contains("bold words"));
        }
    }

    @Test
    public void missingOrNonWordFileRejects() throws Exception {
        // A .docx name over plain-text bytes shows the extension alone is not accepted; the second
        // URL names no file.
        File text = File.createTempFile("notes", ".docx");
        Files.write(text.toPath(), "plain text".getBytes());
        for (String url : new String[]{text.getPath(), text.getPath() + ".missing"}) {
            TestPromise promise = transform(url);
            assertNotNull(promise.error);
            // A rejected call must leave value unset.
            assertNull(promise.value);
        }
    }
}
