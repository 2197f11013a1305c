package com.melnedor.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnedor.client.R;

/**
 * Fragment shown when a QR code is accepted
 */
public class QRValidFragment extends BaseFragment implements View.OnClickListener {

  private Button qrScan;
  /**
   * Must be set via setOnQRValidClickListener before a click, since onClick calls it unchecked.
   */
  private OnQRValidClickListener listener;

  /**
   * Create instance of fragment.
   *
   * @return new fragment instance
   */
  public static QRValidFragment newInstance() {
    QRValidFragment frag = new QRValidFragment();
    Bundle args = new Bundle();
    frag.setArguments(args);

    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_qr_accepted, container, false);
    qrScan = (Button) view.findViewById(R.id.button_qr_rescan);
    qrScan.setOnClickListener(this);

    return view;
  }

  public void setOnQRValidClickListener(OnQRValidClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View view) {
    // The back stack is popped before the listener runs, so the listener acts on the previous
    // fragment state.
    getFragmentManager().popBackStack();
    listener.onQRValidClick();
  }

  /**
   * Interface to control the button click.
   */
  public interface OnQRValidClickListener {
    void onQRValidClick();
  }
}
