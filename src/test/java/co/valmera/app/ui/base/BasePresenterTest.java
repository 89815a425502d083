/*
 * Tests BasePresenter directly, attached to a RecordingView, against the test server with a tutor
 * logged in. Tokens are expired on the server to check two paths of a fee-settings fetch: with a
 * good refresh token it refreshes, retries and saves the tax rate, and with a bad one it logs out.
 * Other tests cover server errors, organisation details and lead creation. Results are checked
 * through the calls the view recorded and the state the data manager saved. Assertions follow each
 * presenter call directly.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** What every screen's presenter inherits: session saving, token refresh and retry, shared fetches. */
public class BasePresenterTest extends AppTestBase {

    private BasePresenter<RecordingView> presenter;
    private RecordingView view;

    @Before
    public void loginTutor() {
        presenter = new BasePresenter<>(dataManager, new SchedulerProvider(), new CompositeDisposable());
        view = new RecordingView();
        presenter.onAttach(view);
        login("9000000001");
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        String oldToken = dataManager.getAccessToken();
        // expireTokens makes the current access token rejected, so the fetch can only succeed
        // after a refresh.
        server.expireTokens();

        presenter.fetchFeeSettings(-1);

        assertNotEquals(oldToken, dataManager.getAccessToken());
        assertTrue(server.isTokenActive(dataManager.getAccessToken()));
        assertNotNull(view.feeSettings);
        // 18 is the tax rate expected to be saved from the retried call; the 0.001 delta absorbs
        // float rounding.
        assertEquals(18f, dataManager.getTaxRate(), 0.001f);
        assertTrue(view.calls.contains("taxRateSaved"));
    }

    @Test
    public void failedRefreshLogsOut() {
        server.expireTokens();
        // A refresh token the server does not know makes the refresh fail, which must end the
        // session.
        dataManager.setRefreshToken("not-a-refresh-token");

        presenter.fetchFeeSettings(-1);

        assertFalse(dataManager.isLoggedIn());
        assertTrue(view.calls.contains("navigateToLogin"));
        // the last user is kept to greet them back
        assertEquals("Asha Rao", dataManager.getUserSnapshot().get("name").getAsString());
    }

    @Test
    public void serverErrorReachesTheScreen() {
        // The session is ended on the server first, so the fetch that follows fails; the view must
        // get the failure callback and an error text other than "null".
        dataManager.logoutUser(dataManager.getAuthorization()).blockingGet();

        presenter.fetchFeeSettings(-1);

        assertTrue(view.calls.contains("feeSettingsFailed"));
        assertTrue(view.calls.stream().anyMatch(c -> c.startsWith("error:") && !c.equals("error:null")));
    }

    @Test
    public void organizationDetailsAreFetchedAndSaved() {
        presenter.fetchOrganizationDetails();

        // The recorded calls serve as the failure message, so a failing run shows what the view
        // did receive.
        assertTrue(view.calls.toString(), view.calls.contains("orgDetailsShown"));
        OrganizationDetails saved = presenter.getSavedOrganizationDetails();
        assertNotNull(saved);
        assertTrue(dataManager.getStudentCount() > 0);
    }

    @Test
    public void leadIsCreatedWithItsLink() {
        presenter.createLead(7);

        assertNotNull(view.calls.toString(), view.lead);
        // The lead link must point at the test server's base URL, and the server must have stored
        // 7 as the lead's instalmentId.
        assertTrue(view.lead.getData().getLead_link().startsWith(server.baseUrl()));
        assertEquals(7, server.leads().get(0).get("instalmentId").getAsInt());
    }
}
