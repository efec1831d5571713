/*
 * Each test points the application's API URL at an HttpServer on a free loopback port and sets the
 * status and body the next reply will carry. It then makes a real call with ComForgottenPassword
 * or ComGetAlerts and reads the result, so sendRequest always comes before readResponse. The
 * handler logs every request as method, URI, body and cookie, and gives every reply a session
 * cookie. This lets the tests check what was sent as well as how each status code becomes a result
 * or an exception.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of GenericComObject.sendRequest, through RestClient, against a loopback server that
 * answers each request with the status and body the test gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericComObjectTest {

    private HttpServer server;
    private NPGlobal npGlobal;
    /**
     * Read by the handler while a request is being answered, so status and body must be set before
     * sendRequest.
     */
    private int status;
    private String body;
    /**
     * One entry per request, in arrival order: method, URI, body and the Cookie header, or
     * cookie=null when none was sent.
     */
    private final List<String> requests = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which setUp then writes into the API URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " cookie=" + cookie);
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, which HttpServer takes as no body at all, as
            // in the 503 case; 0 would announce a chunked body instead.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        npGlobal = (NPGlobal) RuntimeEnvironment.getApplication();
        npGlobal.createGson();
        npGlobal.setApi_url("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sets the answer first and returns the call unread, so each test decides whether and how to
     * read it.
     */
    private ComForgottenPassword forgotPassword(int answerStatus, String answerBody) {
        status = answerStatus;
        body = answerBody;
        ComForgottenPassword call = new ComForgottenPassword(npGlobal);
        call.getComBasicParameters().setEmail("ann@example.com");
        call.sendRequest(null);
        return call;
    }

    /**
     * Compares the exact class, so a subclass of the expected exception would fail the test.
     */
    private static void assertFails(Class<? extends AndroidException> expected, GenericComObject call) {
        try {
            call.readResponse();
            fail("expected " + expected.getSimpleName());
        } catch (AndroidException e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void expectedCodeAndAnyCodeUpTo210AreSuccess_andTheFormIsSent() throws Exception {
        forgotPassword(202, "{\"ok\":1}").readResponse();
        // The form body is URL-encoded, so the @ goes out as %40, and the first request carries no
        // cookie.
        assertEquals("PUT /user/forgot_password email=ann%40example.com cookie=null", requests.get(0));

        ComForgottenPassword other = forgotPassword(201, "{\"ok\":1}");
        other.readResponse();
        assertEquals(1, other.getComBasicResponse().getOk());
    }

    @Test
    public void theSessionCookieOfOneCallGoesWithTheNext() throws Exception {
        forgotPassword(202, "{}");
        forgotPassword(202, "{}");
        // The second request must carry the session=abc cookie that the first reply set; the
        // logged line serves as the failure message.
        assertTrue(requests.get(1), requests.get(1).endsWith("cookie=session=abc"));
    }

    @Test
    public void fixedCodesMapToTheirExceptions() {
        assertFails(InvalidCredentialsException.class, forgotPassword(401, "{\"ok\":0}"));
        assertFails(UpgradeMandatoryException.class, forgotPassword(426, "{\"ok\":0}"));
        assertFails(InternalErrorException.class, forgotPassword(500, "{\"ok\":0}"));
        // An empty 503 reply still gives its exception, so this mapping does not need a body.
        assertFails(DatabaseMaintenanceException.class, forgotPassword(503, ""));
    }

    @Test
    public void otherCodesGoToTheSubclassMapping() {
        // These codes are left to the call's own mapping: for this call, 404 gives
        // NotFoundException, 400 gives InvalidEmailException and 409 gives InternalErrorException.
        assertFails(NotFoundException.class, forgotPassword(404, "{\"ok\":0,\"error\":\"USER_NOT_FOUND\"}"));
        assertFails(InvalidEmailException.class, forgotPassword(400, "{\"ok\":0}"));
        assertFails(InternalErrorException.class, forgotPassword(409, "{\"ok\":0}"));
    }

    @Test
    public void anErrorBodyThatIsNotJsonIsStillMappedByItsCode() {
        assertFails(NotFoundException.class, forgotPassword(404, "<html>not found</html>"));
    }

    @Test
    public void theUpgradeStatusInAReplysMetaIsReadAndActedOn() throws Exception {
        status = 200;
        body = "{\"meta\":{\"upgrade\":{\"status\":\"UPGRADE_MANDATORY\"}},\"results\":[]}";
        ComGetAlerts alerts = new ComGetAlerts(npGlobal);
        alerts.sendRequest(null);
        alerts.readResponse();
        try {
            // A mandatory upgrade in the meta makes checkUpgradeCodeExpected throw, while a
            // recommended one only sets the flag read below.
            alerts.checkUpgradeCodeExpected(alerts.getMetaStatusResponse());
            fail("expected UpgradeMandatoryException");
        } catch (UpgradeMandatoryException e) {
        }

        ComForgottenPassword recommended = forgotPassword(202, "{\"ok\":1,\"meta\":{\"upgrade\":{\"status\":\"UPGRADE_RECOMMENDED\"}}}");
        recommended.checkUpgradeCodeExpected(recommended.getMetaStatusResponse());
        assertTrue(recommended.isIs_upgrade_recommended());
    }

    @Test
    public void aDeadConnectionIsANetworkError() {
        // With the server stopped, the call cannot connect, readResponse gives
        // NetworkErrorException, and no response object is left on the call.
        server.stop(0);
        ComForgottenPassword call = forgotPassword(202, "{}");
        assertFails(NetworkErrorException.class, call);
        assertNull(call.getComBasicResponse());
    }
}
