package com.fenravik.fenravik.account;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.session.UserSession;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the account tests. The band SDK keeps "services started" in its static session, which outlives
 * the Application of one test (and the band of the last login); each test has a fresh Application, as a
 * new process would, so the session is renewed and the SDK's services started in it again.
 */
public abstract class AccountTest extends AppTest {

	@Before
	public void startBandServices() {
		UserSession.getInstance().resetInstance();
		ClingSdk.start(RuntimeEnvironment.getApplication());
		Host.runServices();
	}
}
