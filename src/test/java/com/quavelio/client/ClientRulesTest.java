/*
 * Checks two client pieces. The first is BrowserGuiScreen.nbtToJson on small tags. The second is
 * CnpcSchemeHandler serving files from a scripts root that each test points at a JUnit temporary
 * directory. The scheme checks go through request, which runs processRequest and then
 * getResponseHeaders, and uses null to mean "refused". The scripts root is static handler state,
 * so the after-each hook clears it.
 */
package com.quavelio.client;

import net.minecraft.class_2487;
import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientRulesTest {
    @TempDir
    Path root;

    /**
     * Both callbacks do nothing, and results are read only from return values and out-parameters,
     * so the handler has to answer synchronously.
     */
    private static final CefCallback CALLBACK = new CefCallback() {
        @Override public void Continue() {}
        @Override public void cancel() {}
    };

    @AfterEach
    void clearRoot() {
        CnpcSchemeHandler.clearScriptsRoot();
    }

    @Test
    void nbtToJsonWritesNumbersPlainAndTextQuoted() {
        class_2487 tag = new class_2487();
        tag.method_10569("int", 7);
        tag.method_10556("flag", true);
        tag.method_10548("f", 1.5f);
        tag.method_10582("text", "say \"hi\"\n");
        tag.method_10582("word", "Abs");
        class_2487 inner = new class_2487();
        inner.method_10569("x", 1);
        tag.method_10566("inner", inner);
        // The value put with method_10556 is expected as the number 1.0. Quotes and the newline
        // are escaped, and the nested tag is expected as its text form inside a quoted string.
        assertEquals("{\"int\":7,\"flag\":1.0,\"f\":1.5,\"text\":\"say \\\"hi\\\"\\n\",\"word\":\"Abs\","
                + "\"inner\":\"{x:1}\"}", BrowserGuiScreen.nbtToJson(tag));
        assertEquals("{}", BrowserGuiScreen.nbtToJson(new class_2487()));
        assertEquals("{}", BrowserGuiScreen.nbtToJson(null));
    }

    private CnpcSchemeHandler request(String url, CefResponse response, IntRef length) {
        CnpcSchemeHandler handler = new CnpcSchemeHandler(url);
        if (handler.processRequest(new CefRequest(url), CALLBACK)) {
            handler.getResponseHeaders(response, length, new StringRef());
            return handler;
        }
        return null;
    }

    @Test
    void cnpcSchemeServesFilesUnderRootWithTheirMimeType() throws Exception {
        Files.createDirectories(root.resolve("ui"));
        Files.writeString(root.resolve("ui/app.min.js"), "var a;");
        Files.writeString(root.resolve("noext"), "x");
        // Lies beside the root, not inside it, so only a parent-directory path could reach it.
        Files.writeString(root.getParent().resolve("outside.txt"), "secret");
        CnpcSchemeHandler.setScriptsRoot(root);

        CefResponse response = new CefResponse();
        IntRef length = new IntRef();
        CnpcSchemeHandler handler = request("cnpc:///ui/app.min.js", response, length);
        assertTrue(handler != null);
        assertEquals("text/javascript", response.getMimeType());
        assertEquals(200, response.getStatus());
        assertEquals(6, length.get());
        byte[] out = new byte[16];
        IntRef read = new IntRef();
        assertTrue(handler.readResponse(out, out.length, read, CALLBACK));
        assertEquals("var a;", new String(out, 0, read.get()));
        // The 16-byte buffer takes all 6 bytes of "var a;" in one read, and the next read returns
        // false to end the body.
        assertFalse(handler.readResponse(out, out.length, read, CALLBACK));

        CefResponse plain = new CefResponse();
        // With no slashes after the colon the path still resolves to noext under the root, and
        // with no extension no MIME type is set.
        assertTrue(request("cnpc:noext", plain, new IntRef()) != null);
        assertNull(plain.getMimeType());

        // Parent traversal, a backslash, an empty path, a directory and a missing file are each
        // refused.
        for (String blocked : new String[]{"cnpc://../outside.txt", "cnpc://ui\\app.min.js", "cnpc://", "cnpc://ui", "cnpc://nope.js"}) {
            assertNull(request(blocked, new CefResponse(), new IntRef()), blocked);
        }
        CnpcSchemeHandler.clearScriptsRoot();
        // Once the root is cleared, even an existing file is refused.
        assertNull(request("cnpc://ui/app.min.js", new CefResponse(), new IntRef()));
    }
}
