/*
 * Collects user feedback and hands it to an email app. onCreate binds the views and fills the
 * receiver spinner from a resource array. The radio buttons set a subject tag, and the send button
 * builds a body from device model, OS release, app version, selected receiver and the typed text.
 * The message goes out through an ACTION_SENDTO mailto intent, and a toast reports when no app can
 * take it.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;

import unnamed.DeviceUtils;
import unnamed.Logger;

public class FeedBackActivity extends BaseActivity {

  /**
   * Stays null until a radio button is clicked, and the latest click wins. For example, choosing
   * feature request makes the subject the base text plus " [feature]"; with no choice the subject
   * carries no tag.
   */
  private String subjectTag;

  @InjectView(R.id.tool_bar)
  Toolbar toolbar;

  @OnClick(R.id.feedback_send)
  void onSendClicked() {
    sendFeedbackEmail();
  }

  @OnClick(R.id.radio_feature_request)
  void onFeatureRequestClicked() {
    subjectTag = "[feature]";
  }

  @OnClick(R.id.radio_error_report)
  void onErrorReportClicked() {
    subjectTag = "[error report]";
  }

  @InjectView(R.id.feedback_device)
  Spinner device;

  @InjectView(R.id.feedback_desc)
  EditText desc;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    ButterKnife.inject(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.send_feedback);

    populateDeviceSpinner();
  }

  private void populateDeviceSpinner() {
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
      R.array.supported_devices, R.layout.spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    device.setAdapter(adapter);
    // The first entry is selected before the listener is attached; after that, each selection
    // shows a toast naming the chosen item.
    device.setSelection(0, false);
    device.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selected = parent.getItemAtPosition(position).toString();
        Toast.makeText(parent.getContext(),
          "Selected: " + selected, Toast.LENGTH_LONG).show();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  private void sendFeedbackEmail() {
    String deviceModel = DeviceUtils.getDeviceName();
    String osVersion = Build.VERSION.RELEASE;

    String appVersion;
    try {
      // If the package lookup fails, the version line is left empty and sending goes on.
      appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.debug(e, "Error getting version number");
      appVersion = "";
    }

    String connectedDevice = (String) device.getSelectedItem();
    String userFeedback = desc.getText().toString();

    // The body lines are joined with CRLF, the line break used in email text.
    String separator = "\r\n";

    String emailBody = "Device model: " +
      deviceModel + separator +
      "OS version: " +
      "Android " +
      osVersion + separator +
      "AllConnect version: " +
      appVersion + separator +
      "Connected receiver: " +
      connectedDevice + separator +
      "------" + separator +
      userFeedback + separator;

    Logger.debug("emailBody=%s", emailBody);

    // A mailto data URI with ACTION_SENDTO matches only apps that handle email. When none is
    // installed, startActivity throws ActivityNotFoundException, which is caught below.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setType("text/plain");
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "AllConnect" + (subjectTag != null ? " " + subjectTag : ""));
    emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
    emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(emailIntent);
    } catch (ActivityNotFoundException e) {
      Logger.debug(e, "No email app available");
      Toast.makeText(this, "No email app found", Toast.LENGTH_LONG).show();
    }
  }
}
