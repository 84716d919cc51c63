// Stand-in for the camera QR-code scanner, a device that can't be had here: a text field stands in for the camera's frame.
package scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Started for a result. OK hands back the field's text, what was read, under "codedContent" with RESULT_OK;
 * with nothing read, or on back, RESULT_CANCELED.
 */
public final class ActScan extends Activity {
    private EditText etRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout v = new LinearLayout(this);
        v.setOrientation(LinearLayout.VERTICAL);
        etRead = new EditText(this);
        etRead.setId(android.R.id.edit);
        v.addView(etRead);
        Button btOk = new Button(this);
        btOk.setId(android.R.id.button1);
        btOk.setText(android.R.string.ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String read = etRead.getText().toString().trim();
                if (read.length() > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("codedContent", read));
                }
                finish();
            }
        });
        v.addView(btOk);
        setContentView(v);
    }
}
