package co.elvetix.loja.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.fragments.ImageUploadMethodsFragment;
import co.elvetix.loja.android.interfaces.ITransferImageListener;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reached when the saldo does not cover a purchase. The user sends a photo of the bank transfer
 * receipt, taken with the camera or picked from the gallery, as a Transferencias row.
 */
public class ConfirmTransferActivity extends AppCompatActivity implements ITransferImageListener {

    private static final int REQUEST_CAMARA = 1;
    private static final int REQUEST_GALERIA = 2;

    private Button subirBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_transfer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.transfer_receipt_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        subirBtn = (Button) findViewById(R.id.upload_button);
        subirBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUploadMethodsFragment.newInstance().show(getSupportFragmentManager(), ImageUploadMethodsFragment.TAG);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCameraSelected() {
        cerrarOpciones();
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMARA);
    }

    @Override
    public void onGallerySelected() {
        cerrarOpciones();
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALERIA);
    }

    private void cerrarOpciones() {
        Fragment opciones = getSupportFragmentManager().findFragmentByTag(ImageUploadMethodsFragment.TAG);
        if (opciones instanceof ImageUploadMethodsFragment)
            ((ImageUploadMethodsFragment) opciones).dismiss();
    }

    /**
     * The camera hands back a thumbnail under "data"; the gallery hands back the picture's Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        Bitmap comprobante = null;
        if (requestCode == REQUEST_CAMARA && data.getExtras() != null) {
            comprobante = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALERIA && data.getData() != null) {
            try {
                comprobante = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (comprobante == null) {
            Toast.makeText(this, R.string.transfer_receipt_error, Toast.LENGTH_LONG).show();
            return;
        }
        subirComprobante(comprobante);
    }

    private void subirComprobante(Bitmap comprobante) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        comprobante.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        ParseObject transferencia = ParseObject.create("Transferencias");
        transferencia.put("usuario", ParseUser.getCurrentUser());
        transferencia.put("comprobante", new ParseFile("comprobante.jpg", bytes.toByteArray()));
        subirBtn.setEnabled(false);
        transferencia.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(ConfirmTransferActivity.this, R.string.transfer_receipt_sent, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    subirBtn.setEnabled(true);
                    Toast.makeText(ConfirmTransferActivity.this, R.string.transfer_receipt_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
