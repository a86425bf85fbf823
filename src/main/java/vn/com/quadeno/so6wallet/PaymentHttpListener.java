/*
 * Handles the reply to a wallet payment HTTP request: it parses a JSON body with ErrorCode,
 * Content and ErrorCodeBilling, dismisses the loading dialog and shows one message dialog that
 * fits the outcome. The order fields held from construction serve two uses: appTxId is printed in
 * the failure and pending texts so the user can quote it, and the rest are passed back into
 * SO6Wallet.show when the server asks for the flow to restart. OK buttons hand control back to the
 * game through SuccessClickListener, WalletFailureClickListener or the inline listener in
 * onFailure.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.view.View;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;

import org.apache.http.Header;
import org.json.JSONObject;

class PaymentHttpListener extends M6_HTTPListener {

  private final Activity owner;
  private final String userID;
  private final String serverID;
  private final long amount;
  private final String itemID;
  private final String appTransID;
  private final String addInfo;
  private final LoadingDialog loading;
  final SO6WalletListener handler;

  /**
   * Transaction code quoted in the pending, failure, data-error and network-error texts.
   */
  private final String appTxId;

  PaymentHttpListener(SO6WalletListener handler, LoadingDialog loading, Activity owner, String userId, String serverId,
                      long amount, String itemId, String appTransId,
                      String addInfo, String appTxId) {
    this.handler = handler;
    this.loading = loading;
    this.owner = owner;
    this.userID = userId;
    this.serverID = serverId;
    this.amount = amount;
    this.itemID = itemId;
    this.appTransID = appTransId;
    this.addInfo = addInfo;
    this.appTxId = appTxId;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    String strResponse = new String(response);
    try {
      JSONObject localJsonResponse = new JSONObject(strResponse);
      // ErrorCode and ErrorCodeBilling are read as strings and then parsed, so a missing key or a
      // non-integer value throws and lands in the data-error branch below.
      int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
      String content = localJsonResponse.getString("Content");
      int ErrorCodeBilling =
          Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));

      switch (errorCode) {
        case 1:
          loading.dismiss();
          // Only ORDER_SUCCESS (3) counts as a completed order; pressing the dialog's OK button is
          // what reports success to the game.
          if (ErrorCodeBilling == SO6Wallet.ORDER_SUCCESS) { // thành công
            MessageDialog dialog = new MessageDialog(owner, false, false);
            dialog.setText(content);
            View.OnClickListener onClick =
                new SuccessClickListener(handler, dialog);
            dialog.onOKbtnClick(onClick);
            dialog.show();
            
          } else if (ErrorCodeBilling == 1) {
            // Billing code 1 reopens the balance check with the same order fields; the old loading
            // dialog was dismissed above and show opens a new one. The amount goes back as a
            // decimal string, e.g. 20000L becomes "20000".
            SO6Wallet.show(owner, userID, serverID, Long.toString(amount),
            		itemID, appTransID, addInfo);
          } else {	// thong bao that bai

            MessageDialog dialog = new MessageDialog(owner, false, false);
            dialog.setText(content + ". Mã giao dịch: " + appTxId);
            View.OnClickListener onClick =
                new WalletFailureClickListener(dialog);
            dialog.onOKbtnClick(onClick);
            dialog.show();
            
            
          }

          break;
        // ErrorCode -1 shows the "still being processed" text with the transaction code instead of
        // a failure reason.
        case -1:
          loading.dismiss();
          MessageDialog dialog = new MessageDialog(owner, false, false);
          dialog.setText("Giao dịch đang được xử lí. Mã giao dịch: " + appTxId);
          View.OnClickListener onClick =
                  new WalletFailureClickListener(dialog);
          dialog.onOKbtnClick(onClick);
          dialog.show();
          break;
        // Any other ErrorCode is shown as its number, not as the server's Content.
        default:
          loading.dismiss();
          MessageDialog errorDialog = new MessageDialog(owner, false, false);
          errorDialog.setText("Có lỗi trong quá trình xử lí. Mã lỗi: " + errorCode);
          View.OnClickListener onErrorClick =
                  new WalletFailureClickListener(errorDialog);
          errorDialog.onOKbtnClick(onErrorClick);
          errorDialog.show();
          break;
      }
    } catch (Exception ex) {
      // JSON and number parsing errors end here; the text names a data error along with the
      // transaction code.
      loading.dismiss();
      MessageDialog dialog = new MessageDialog(owner, false, false);
      dialog.setText("Có lỗi trong quá trình xử lí. Mã giao dịch: " + appTxId+ ".\n"
      		+ "Lỗi dữ liệu");
      View.OnClickListener onClick =
          new WalletFailureClickListener(dialog);
      dialog.onOKbtnClick(onClick);
      dialog.show();
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
      Throwable e) {
    loading.dismiss();
    final MessageDialog dialog = new MessageDialog(owner, false, false);
    dialog.setText("Lỗi xảy ra trong quá trình giao dịch. Vui lòng kiểm tra"
        + " kết nối mạng. Mã giao dịch: " + appTxId);
    View.OnClickListener onClick = new View.OnClickListener() {
      @Override public void onClick(View view) {
      	// Reports failure through the static listener before closing the dialog, so
      	// SO6Wallet.initialize must have run.
      	SO6Wallet.m_listener.onWalletFailure();
        dialog.dismiss();
        // gọi về game
      }
    };
    dialog.onOKbtnClick(onClick);
    dialog.show();
  }
}
