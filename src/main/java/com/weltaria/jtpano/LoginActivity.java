/*
 * Checks that both fields are filled, then runs LoginTask with account and password. The task
 * calls AccountService.login; a RetState of 1 saves the returned data through saveAccount, writes
 * the prefs and closes the screen, any other state shows the server's message, and an exception
 * shows the no-network text.
 */
package com.weltaria.jtpano;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;

/**
 * 登录
 * Logs in with account and password. On success the profile is saved, the prefs that the
 * auto-login of WelocmeActivity and UserActivity reads are written, and the screen closes.
 */
public class LoginActivity extends AbstractActivity {
	private EditText accountText;
	private EditText passwordText;
	private Button loginButton;
	private AccountService accountService = new AccountService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		accountText = (EditText) findViewById(R.id.login_account);
		passwordText = (EditText) findViewById(R.id.login_password);
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the account is trimmed; the password is taken as typed, spaces included.
				String account = accountText.getText().toString().trim();
				String password = passwordText.getText().toString();
				if (account.length() == 0 || password.length() == 0) {
					toast(getString(R.string.screen_login_empty));
					return;
				}
				// Account and password reach doTask as params[0] and params[1], in this order.
				new LoginTask(LoginActivity.this).execute(account, password);
			}
		});
	}

	class LoginTask extends
			NetworkWeakAsyncTask<String, Void, Void, LoginActivity> {
		public LoginTask(LoginActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(LoginActivity target, Object... params) {
			String account = (String) params[0];
			String password = (String) params[1];
			try {
				IResult result = accountService.login(account, password);
				if (result.getRetState() == 1) {
					// The result data is turned into text before saveAccount receives it.
					target.saveAccount(result.getData().toString());
					// accounttype 0 is the app's own account; userid belongs to other account
					// types only.
					SharedPreferences sp = getSharedPreferences(
							"com.weltaria.jtpano", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", true);
					editor.putInt("accounttype", 0);
					editor.putString("account", account);
					editor.putString("password", password);
					editor.putString("userid", "");
					editor.commit();
					finish();
				} else {
					target.toast(result.getMessage());
				}
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
			}
			return null;
		}
	}
}
