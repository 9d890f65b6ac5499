/*
 * Edits a short profile slogan and hands it back to the caller. The starting text comes from the
 * launching intent's "slogan" extra, and a text watcher keeps a "length/22" counter in step with
 * every edit. The confirm button returns the edited text in a "slogan" extra with RESULT_OK, which
 * ProfileActivity reads in its request 105 branch. Leaving through the toolbar arrow finishes
 * without setting a result.
 */
package com.jalmelio.mxauth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmelio.mxauth.R;

public class ModifySloganActivity extends BaseActivity implements View.OnClickListener {

	private Toolbar toolbar;
	private EditText sloganEdit;
	private TextView countText;
	private String slogan;
	private TextView okButton;
	private Context context;

	private void initViews() {
		this.sloganEdit = (EditText)this.findViewById(R.id.edt_slogan);
		this.countText = (TextView)this.findViewById(R.id.tv_count);
		this.okButton = (TextView)this.findViewById(R.id.tv_ok);
		this.okButton.setOnClickListener(this);

		View toolbarView = this.findViewById(R.id.toolbar);
		// The toolbar is optional in the layout; without it no navigation handler is set.
		if(toolbarView != null && toolbarView instanceof Toolbar) {
			this.toolbar = (Toolbar)toolbarView;
			this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ModifySloganActivity.this.finish();
				}
			});
		}

		this.sloganEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the current length against 22; for example, 7 characters shows
				// "7/22".
				ModifySloganActivity.this.countText.setText(s.length() + "/22");
			}
		});
	}

	private void loadSlogan() {
		Intent intent = this.getIntent();
		if(intent != null) {
			this.slogan = intent.getStringExtra("slogan");
		}

		// A missing or empty extra leaves the editor blank; otherwise the text is placed with the
		// cursor at its end.
		if(!TextUtils.isEmpty(this.slogan)) {
			this.sloganEdit.setText(this.slogan);
			this.countText.setText(this.slogan.length() + "/22");
			this.sloganEdit.setSelection(this.slogan.length());
		}

	}

	public void onClick(View v) {
		if(v.getId() == R.id.tv_ok) {
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("slogan", this.sloganEdit.getText().toString());
			this.setResult(RESULT_OK, intent);
			this.finish();
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mxauth_modify_slogan_activity);
		this.context = this;
		// initViews must run first because loadSlogan writes into the views it finds.
		this.initViews();
		this.loadSlogan();
	}
}
