/*
 * Opens a quarantine certificate either from a value already held by the caller or by fetching it
 * from the server first. The certificate value is a comma-separated list of references. If the
 * first reference ends in "png", the whole list goes to the picture previewer. Otherwise only the
 * first reference is opened as a PDF. loadAndPreview checks its inputs first and ends in preview,
 * so a fetched value takes the same route as a cached one.
 */
package com.seldevan.manage.cer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.vellerix.manage.R;

import org.json.JSONObject;

/**
 * 检疫证预览
 */
public final class InspectionCerPreview {
    private InspectionCerPreview() {
    }

    /**
     * 预览已经加载的检疫证
     */
    public static void preview(Activity act, WdPicPreview wpp, String pic) {
        // A null activity or an empty string does nothing. After splitting, only the first entry
        // is checked. For example, "a.png,b.png" shows both images starting at index 0, while
        // "x.pdf,y.png" opens only x.pdf.
        if (act != null && pic != null && pic.length() != 0) {
            String[] pics = pic.split(",");
            if (pics.length != 0 && pics[0] != null && pics[0].length() != 0) {
                if (pics[0].endsWith("png")) {
                    // With no previewer, an image list is dropped silently.
                    if (wpp != null)
                        wpp.set(new String[]{"ce"}, pics, 0, false);
                } else
                    NetBbg.openPdfPublic(act, new String[]{"ce"}, pics[0]);
            }
        }
    }

    /**
     * 加载并预览检疫证
     */
    public static void loadAndPreview(final Activity act,
                                      final WdPicPreview wpp, long id, byte st, byte ct, int cerDay, String cachedCer,
                                      final CerConsumer consumer) {
        if (act == null) {
            return;
        }
        // A non-positive day count means there is no certificate to show, so the user is told and
        // no request is made.
        if (cerDay <= 0) {
            Toast.makeText(act, R.string.supply_check_no_inspection_sim, Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-empty cached value skips the network call entirely.
        if (cachedCer != null && cachedCer.length() > 0) {
            preview(act, wpp, cachedCer);
            return;
        }
        NetBbg.getBbgUi(new StringBuilder("certificate/getCer").append("?id=")
                .append(id).append("&st=").append(st).append("&ct=")
                .append(ct).append("&cerDay=").append(cerDay), false,
                new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        // Only successful responses are handled; a failed request shows nothing to
                        // the user.
                        if (NetBbg.isSuc(msg)) {
                            final JSONObject jo = (JSONObject) msg.obj;
                            final String cer = BbgJSONUtil.getString(jo, "data");
                            if (cer == null || cer.length() == 0) {
                                Toast.makeText(act,
                                        R.string.supply_check_no_inspection_sim,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The consumer gets the value before it is previewed, so a caller can
                            // store it and pass it back as cachedCer next time.
                            if (consumer != null) {
                                consumer.onCer(cer);
                            }
                            InspectionCerPreview.preview(act, wpp, cer);
                        }
                    }
                });
    }

    /**
     * Callback that receives a freshly fetched certificate value; it is not called for cached
     * values or empty responses.
     */
    public interface CerConsumer {

        void onCer(String cer);
    }
}
