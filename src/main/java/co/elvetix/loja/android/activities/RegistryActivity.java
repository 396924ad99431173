/*
 * Builds an event registration form from the field definitions the event carries, checks the
 * required answers and stores them as a Parse "Registros" record linked to the current user and
 * the event. onCreate reads the event from the intent, then prepareLayout adds one input view per
 * field to the layout and to mFormViews, tagging each with its field index, or -2 and -1 for the
 * fixed name and e-mail boxes. The send button runs checkForm and, only if it passes,
 * generateRegistry, which reads the same views back by their tags. If the first price is zero the
 * record is saved as paid and a cloud function issues the ticket. Otherwise the record is saved
 * unpaid and a payment dialog calls back into one of the two PaymentMethodsListener methods, which
 * start a payment screen carrying the record's id.
 */
package co.elvetix.loja.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Price;
import co.elvetix.loja.android.POJOS.Registry;
import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.POJOS.User;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.fragments.MyTicketsFragment;
import co.elvetix.loja.android.interfaces.PaymentMethodsListener;
import co.elvetix.loja.android.utils.EPC;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the PaymentMethodsListener for the payment dialog it builds, so the user's choice in
 * that dialog comes back to this activity's callbacks.
 */
public class RegistryActivity extends AppCompatActivity implements PaymentMethodsListener {

    /**
     * Intent extra key under which the saved registration's object id is passed to the payment
     * screens.
     */
    public static final String REGISTRO = "REGISTRO";
    /**
     * Intent extra key for the Ticket built from the cloud function's result on the free path.
     */
    public static final String ENTRADA = "ENTRADA";

    /**
     * Event read from the launching intent; every later method assumes it is set, which onCreate
     * ensures before building the form.
     */
    private Event evento;

    /**
     * Input views in the order they were added; each holds an Integer tag that checkForm and
     * generateRegistry unbox with an int cast, so any view added here must get a tag first or that
     * cast throws.
     */
    private ArrayList<View> mFormViews = new ArrayList<>();
    private LinearLayout mLayout;
    /**
     * Created by generateRegistry just before saving; the payment callbacks read its object id,
     * which Parse assigns once the save succeeds.
     */
    private ParseObject registroObject;
    /**
     * Dialog from BuyActivity.createBuyDialog, kept so the payment callbacks can dismiss it; stays
     * null until a paid registration has been saved.
     */
    private AlertDialog paymentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry);

        // Without an event there is nothing to build the form from, so the else branch leaves at
        // once through onBackPressed.
        if (getIntent().getSerializableExtra(EventActivity.EVENTO) != null) {
            evento = (Event) getIntent().getSerializableExtra(EventActivity.EVENTO);

            //Se configura el action bar como TOOLBAR
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.reg_title_activity, evento.getTitulo()));
            setSupportActionBar(toolbar);

            // Se habilita la flecha para abandonar la nueva actividad.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Builds the dynamic form only after the toolbar is set up and evento is known.
            prepareLayout();

        } else {
            onBackPressed();
        }
    }

    private void prepareLayout() {
        mLayout = (LinearLayout) findViewById(R.id.layout);

        //Se obtiene el registro
        Registry registro = evento.getRegistro();
        // A missing registry leaves no field definitions, so the activity finishes; the return
        // keeps the code below from dereferencing null.
        if (registro == null) { //Esto no debería ocurrir
            finish();
            return;
        }

        // The logged-in user's profile pre-fills the two fixed fields, which stay editable.
        User currentUser = EPC.toCurrentUser();

        // Nombre y apellido predeterminados
        TextInputEditText titleText = (TextInputEditText)findViewById(R.id.reg_nombre);
        titleText.setText(getString(R.string.name_and_lastname, currentUser.getNombre(), currentUser.getApellidos()));
        // Tag -2 marks the name box: checkForm treats negative tags as always required, and
        // generateRegistry stores this text in the "nombre" column instead of in the answer list.
        titleText.setTag(-2);
        mFormViews.add(titleText);

        // E-mail predeterminado
        TextInputEditText emailText = (TextInputEditText)findViewById(R.id.reg_email);
        emailText.setText(currentUser.getEmail());
        // Tag -1 marks the e-mail box, which checkForm also matches against Patterns.EMAIL_ADDRESS
        // and generateRegistry stores in the "email" column.
        emailText.setTag(-1);
        mFormViews.add(emailText);

        //Se rellena el layout con los campos requeridos
        ArrayList<Registry.CampoRegistro> campos = registro.getCampos();
        // Each definition yields views tagged with its index i in campos, so a saved answer always
        // points at the right definition. A type matching none of the branches gets no view and is
        // therefore neither checked nor saved.
        for (int i = 0; i< campos.size(); i++){

            // Free-answer and plain-text fields render the same way, as a text box inside a
            // TextInputLayout.
            if(campos.get(i).getTipo().equals(Registry.CualquierRespuesta)){

                TextInputLayout layout = new TextInputLayout(this);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(0, 4, 0, 4);
                layout.setLayoutParams(textLayoutParams);

                TextInputEditText text = new TextInputEditText(this);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                text.setLayoutParams(textParams);
                // A required field gets "*" appended to its hint; for example a required field
                // named "Edad" shows the hint "Edad*".
                text.setHint(campos.get(i).getNombre() + (campos.get(i).isObligatorio() ? "*" : ""));
                layout.addView(text);

                text.setTag(i);
                mLayout.addView(layout);
                mFormViews.add(text);

            } else if(campos.get(i).getTipo().equals(Registry.Texto)){

                TextInputLayout layout = new TextInputLayout(this);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(0, 4, 0, 4);
                layout.setLayoutParams(textLayoutParams);

                TextInputEditText text = new TextInputEditText(this);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                text.setLayoutParams(textParams);
                text.setHint(campos.get(i).getNombre() + (campos.get(i).isObligatorio() ? "*" : ""));
                layout.addView(text);

                text.setTag(i);
                mLayout.addView(layout);
                mFormViews.add(text);

            } else if(campos.get(i).getTipo().equals(Registry.Numero) ||
                    campos.get(i).getTipo().equals(Registry.Telefono) ||
                    campos.get(i).getTipo().equals(Registry.Cedula)){

                TextInputLayout layout = new TextInputLayout(this);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(0, 4, 0, 4);
                layout.setLayoutParams(textLayoutParams);

                TextInputEditText text = new TextInputEditText(this);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                text.setLayoutParams(textParams);
                text.setHint(campos.get(i).getNombre() + (campos.get(i).isObligatorio() ? "*" : ""));
                text.setInputType(InputType.TYPE_CLASS_NUMBER);
                layout.addView(text);

                text.setTag(i);
                mLayout.addView(layout);
                mFormViews.add(text);

            } else if(campos.get(i).getTipo().equals(Registry.Email)){

                TextInputLayout layout = new TextInputLayout(this);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(0, 4, 0, 4);
                layout.setLayoutParams(textLayoutParams);

                TextInputEditText text = new TextInputEditText(this);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                text.setLayoutParams(textParams);
                text.setHint(campos.get(i).getNombre() + (campos.get(i).isObligatorio() ? "*" : ""));
                // E-mail fields get the e-mail keyboard variation; checkForm enforces the format
                // only when the field is required.
                text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                layout.addView(text);

                text.setTag(i);
                mLayout.addView(layout);
                mFormViews.add(text);

            }else if(campos.get(i).getTipo().equals(Registry.Mult_SN)){

                // A yes/no field becomes one checkbox, saved as "Si" or "No"; checkForm applies no
                // rule to checkboxes, so either state passes.
                AppCompatCheckBox check = new AppCompatCheckBox(this);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(0, 4, 0, 4);
                check.setLayoutParams(textLayoutParams);
                // Html.fromHtml turns the font tag into a coloured asterisk, the same marker the
                // legend at the bottom explains.
                check.setText(Html.fromHtml(campos.get(i).getNombre() +
                        (campos.get(i).isObligatorio() ? "<font color=#ff6d00>*</font>" : "")));

                check.setTag(i);
                mLayout.addView(check);
                mFormViews.add(check);

            }  else if(campos.get(i).getTipo().equals(Registry.Mult_MF)){

                TextView title = new TextView(this);
                LinearLayout.LayoutParams labelParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                labelParams.setMargins(0, 4, 0, 4);
                title.setLayoutParams(labelParams);
                title.setText(Html.fromHtml(campos.get(i).getNombre() +
                        (campos.get(i).isObligatorio() ? "<font color=#ff6d00>*</font>" : "")));

                // The radio group, not its label, is the tagged form view, and it alone goes into
                // mFormViews.
                RadioGroup rg = new RadioGroup(this);
                rg.setLayoutParams(labelParams);
                rg.setOrientation(LinearLayout.HORIZONTAL);

                AppCompatRadioButton rm = new AppCompatRadioButton(this);
                LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rm.setLayoutParams(radioParams);
                rm.setText(R.string.reg_genero_m);
                // The two buttons get fixed resource ids so checkForm and generateRegistry can
                // tell them apart; generateRegistry saves the first as 0 and the second as 1.
                rm.setId(R.id.reg_radio_m);

                AppCompatRadioButton rf = new AppCompatRadioButton(this);
                radioParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rf.setLayoutParams(radioParams);
                rf.setText(R.string.reg_genero_f);
                rf.setId(R.id.reg_radio_f);

                rg.addView(rm);
                rg.addView(rf);

                // The label is added before the group so it appears above the choices.
                mLayout.addView(title);
                rg.setTag(i);
                mLayout.addView(rg);
                mFormViews.add(rg);

            } else if(campos.get(i).getTipo().equals(Registry.Mult_Edu)){

                TextView title = new TextView(this);
                LinearLayout.LayoutParams labelParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                labelParams.setMargins(0, 4, 0, 2);
                title.setLayoutParams(labelParams);
                title.setText(Html.fromHtml(campos.get(i).getNombre() +
                        (campos.get(i).isObligatorio() ? "<font color=#ff6d00>*</font>" : "")));
                mLayout.addView(title);

                // Education choices come from the reg_educacion_lista array resource;
                // generateRegistry stores the selected position, not the text.
                AppCompatSpinner educacion = new AppCompatSpinner(this);
                LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                spinnerParams.setMargins(0, 4, 0, 6);
                educacion.setLayoutParams(spinnerParams);

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                        R.array.reg_educacion_lista, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                educacion.setAdapter(adapter);

                educacion.setTag(i);
                mLayout.addView(educacion);
                mFormViews.add(educacion);

            }  else if(campos.get(i).getTipo().equals(Registry.Mult_Pers)){

                TextView title = new TextView(this);
                LinearLayout.LayoutParams labelParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                labelParams.setMargins(0, 4, 0, 2);
                title.setLayoutParams(labelParams);
                title.setText(Html.fromHtml(campos.get(i).getNombre() +
                        (campos.get(i).isObligatorio() ? "<font color=#ff6d00>*</font>" : "")));
                mLayout.addView(title);

                AppCompatSpinner opciones = new AppCompatSpinner(this);
                LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                spinnerParams.setMargins(0, 4, 0, 6);
                opciones.setLayoutParams(spinnerParams);

                // Choices come from the field's own getOpciones list, so the stored answer is an
                // index into that list in its given order.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, campos.get(i).getOpciones());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                opciones.setAdapter(adapter);

                opciones.setTag(i);
                mLayout.addView(opciones);
                mFormViews.add(opciones);

            }
        }

        // Hint o leyenda de campos requeridos.

        TextView labelHint = new TextView(this);
        LinearLayout.LayoutParams labelParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.START;
        labelParams.setMargins(0, 12, 0, 0);
        labelHint.setLayoutParams(labelParams);
        // Legend explaining the asterisk, placed after all fields and before the send button.
        labelHint.setText(Html.fromHtml("<font color=#ff6d00>*</font> " + getString(R.string.reg_hint)));

        mLayout.addView(labelHint);

        AppCompatButton button = new AppCompatButton (this);
        LinearLayout.LayoutParams buttonParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.setMargins(0, 2, 0, 12);
        button.setLayoutParams(buttonParams);
        button.setText(R.string.send);
        // The click is routed to sendButtonPressed, which runs the whole validate-then-save flow.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButtonPressed(v);
            }
        });
        mLayout.addView(button);
        mLayout.requestFocus();
    }

    /**
     * Makes the toolbar's up arrow behave like the back button; other menu items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity and return to preview activity (if there is any)
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Saves only when checkForm passes; each passing press builds and saves a new record, since
     * generateRegistry always creates a fresh ParseObject.
     */
    private void sendButtonPressed(View v){
        if (checkForm()){
            generateRegistry();
        }
    }

    /**
     * Goes through every form view and flags each failure rather than stopping at the first, so
     * all errors show at once; returns true only if none failed. For example, a required phone
     * field holding "12345" is non-empty but shorter than 7, so it gets the valid_phone error and
     * the result is false.
     */
    private boolean checkForm(){
        boolean allOK = true;

        for (int i = 0; i < mFormViews.size(); i++){
            // Etiqueta -2: nombre, -1: e-mail; las demás son el índice del campo del registro
            int tag = (int) mFormViews.get(i).getTag();
            // Optional fields are skipped outright, so their format is not checked either;
            // negative tags never reach this lookup, which would fail for an index below zero.
            if (tag >= 0 && !evento.getRegistro().getCampos().get(tag).isObligatorio()){
                continue;
            }

            if (mFormViews.get(i) instanceof TextInputEditText){
                TextInputEditText formField = (TextInputEditText) mFormViews.get(i);
                String inputText = formField.getText().toString();
                // Emptiness is tested first, so format errors appear only on text that was
                // actually entered.
                if (inputText.isEmpty()){
                    allOK = false;
                    formField.setError("Debes completar este campo.");
                } else if (tag == -1 && !Patterns.EMAIL_ADDRESS.matcher(inputText).matches()){
                    formField.setError(getString(R.string.valid_email));
                    allOK = false;
                } else if (tag >= 0){
                    // Fields with a non-negative tag take their format rule from the definition at
                    // that index.
                    Registry.CampoRegistro campo = evento.getRegistro().getCampos().get(tag);
                    if (campo.getTipo().equals(Registry.Email) && !Patterns.EMAIL_ADDRESS.matcher(inputText).matches()){
                        formField.setError(getString(R.string.valid_email));
                        allOK = false;
                    } else if (campo.getTipo().equals(Registry.Telefono) && inputText.length() < 7){
                        formField.setError(getString(R.string.valid_phone));
                        allOK = false;
                    } else if (campo.getTipo().equals(Registry.Cedula) && inputText.length() != 10){
                        formField.setError(getString(R.string.valid_identification));
                        allOK = false;
                    }
                }
            } else if (mFormViews.get(i) instanceof RadioGroup){
                RadioGroup radioView = (RadioGroup) mFormViews.get(i);
                // A group with nothing checked returns -1, matching neither id, so it fails; a
                // toast is used because a RadioGroup has no setError.
                if (radioView.getCheckedRadioButtonId() != R.id.reg_radio_m &&
                        radioView.getCheckedRadioButtonId() != R.id.reg_radio_f){
                    Toast.makeText(this, "Debes completar el campo de género.", Toast.LENGTH_SHORT).show();
                    allOK = false;
                }
            }
        }

        return  allOK;
    }

    /**
     * Copies the form into a new "Registros" object, with name and e-mail as columns and every
     * other view as a map of "id" (its field index) and "respuesta", gathered in "respuestas". It
     * then links the current Parse user and a pointer to the event, and picks the free or paid
     * path from the first price.
     */
    private void generateRegistry(){
        registroObject = ParseObject.create("Registros");

        ArrayList<HashMap<String, Object>> respuestas = new ArrayList<>();

        for (int i = 0; i < mFormViews.size(); i++) {
            int formType = (int) mFormViews.get(i).getTag();
            // Tags are tested before the instanceof branches because the name and e-mail boxes are
            // TextInputEditTexts too and would otherwise land in the answer list.
            if (formType == -2) {
                TextInputEditText formField = (TextInputEditText) mFormViews.get(i);
                registroObject.put("nombre", formField.getText().toString());
            } else if (formType == -1){
                TextInputEditText formField = (TextInputEditText) mFormViews.get(i);
                registroObject.put("email", formField.getText().toString());
            }else if (mFormViews.get(i) instanceof TextInputEditText){
                TextInputEditText formField = (TextInputEditText) mFormViews.get(i);
                HashMap<String, Object> respuestaMap = new HashMap<>();
                // The "id" entry holds the Integer tag, the index of the field definition this
                // answer belongs to.
                respuestaMap.put("id", formField.getTag());
                respuestaMap.put("respuesta", formField.getText().toString());
                respuestas.add(respuestaMap);
            } else if (mFormViews.get(i) instanceof AppCompatCheckBox){
                AppCompatCheckBox formField = (AppCompatCheckBox) mFormViews.get(i);
                HashMap<String, Object> respuestaMap = new HashMap<>();
                respuestaMap.put("id", formField.getTag());
                respuestaMap.put("respuesta", formField.isChecked() ? "Si" : "No");
                respuestas.add(respuestaMap);
            } else if (mFormViews.get(i) instanceof RadioGroup){
                RadioGroup formField = (RadioGroup) mFormViews.get(i);
                HashMap<String, Object> respuestaMap = new HashMap<>();
                respuestaMap.put("id", formField.getTag());
                // Nothing checked maps to -1, the first button to 0 and the second to 1; -1 can
                // only be saved for an optional field, since checkForm rejects it on a required
                // one.
                respuestaMap.put("respuesta", (formField.getCheckedRadioButtonId() == -1 ? -1 : formField.getCheckedRadioButtonId() == R.id.reg_radio_m ? 0 : 1));
                respuestas.add(respuestaMap);
            } else if (mFormViews.get(i) instanceof AppCompatSpinner){
                AppCompatSpinner  formField = (AppCompatSpinner) mFormViews.get(i);
                HashMap<String, Object> respuestaMap = new HashMap<>();
                respuestaMap.put("id", formField.getTag());
                // Stores the selected index; a spinner starts on position 0, so an untouched
                // spinner saves 0.
                respuestaMap.put("respuesta", formField.getSelectedItemPosition());
                respuestas.add(respuestaMap);
            }
        }
        registroObject.put("respuestas", respuestas);
        registroObject.put("usuario", ParseUser.getCurrentUser());
        // Builds a pointer to the "HomeEvents" row with the event's id without fetching it.
        registroObject.put("evento", ParseObject.createWithoutData("HomeEvents", evento.getObjectId()));

        // Indeterminate and cancelable: the user may dismiss it, but the save keeps running and
        // its callbacks still fire.
        final ProgressDialog loading = ProgressDialog.show(this, "Registrándote en el evento...", "Espere unos momentos.", true, true);
        // Only the first entry of getPrecios decides the path; a price of 0 means nothing is owed.
        if (evento.getPrecios().get(0).getPrice() == 0) {
            // A free registration is stored as already paid.
            registroObject.put("pagado", true);
            registroObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {

                        HashMap<String, Object> params = new HashMap<>();
                        params.put("event", evento.getObjectId());
                        params.put("cliente", "ANDROID");
                        params.put("cost", 0);

                        // Runs only after the record has been saved, so the registration exists
                        // before the ticket is requested.
                        ParseCloud.callFunctionInBackground("generarBoletoPorRegistro", params, new FunctionCallback<ParseObject>() {
                            @Override
                            public void done(final ParseObject ticket, ParseException e) {
                                // Dismissed before the branch so the progress dialog clears on
                                // both success and failure.
                                loading.dismiss();
                                if (e == null) {
                                    // Pins the returned ticket in the local datastore under the
                                    // MyTicketsFragment.PINNED_TICKETS label.
                                    ticket.pinInBackground(MyTicketsFragment.PINNED_TICKETS);
                                    Ticket ticket1 = EPC.toTicket(ticket);
                                    Intent transferIntent = new Intent(RegistryActivity.this, TransferPaymentActivity.class);
                                    // SPECIAL set to true plus the ENTRADA ticket send the
                                    // transfer screen a finished free ticket; finish removes the
                                    // form from the back stack.
                                    transferIntent.putExtra(TransferPaymentActivity.SPECIAL, true);
                                    transferIntent.putExtra(BuyActivity.EVENTO, evento);
                                    transferIntent.putExtra(ENTRADA, ticket1);
                                    startActivity(transferIntent);
                                    finish();
                                } else {
                                    Toast.makeText(RegistryActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    } else {
                        // On a failed save the form keeps its contents, so the user can press send
                        // again, which creates a new record.
                        Toast.makeText(RegistryActivity.this, "Ocurrió un error al registrarte en este evento, inténtalo de nuevo.", Toast.LENGTH_SHORT).show();
                        loading.dismiss();
                    }
                }
            });
        } else {
            // A paid event's registration starts unpaid; the payment screens receive its id
            // through REGISTRO.
            registroObject.put("pagado", false);
            registroObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // The progress dialog is closed first so it does not sit over the payment
                    // dialog.
                    loading.dismiss();
                    if (e == null) {
                        // Passes this activity twice, as the dialog's context and as the listener
                        // that receives the chosen method.
                        paymentDialog = BuyActivity.createBuyDialog(RegistryActivity.this, RegistryActivity.this, evento);
                        paymentDialog.show();
                    } else {
                        Toast.makeText(RegistryActivity.this, "Ocurrió un error al registrarte en este evento, inténtalo de nuevo.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Dismisses the payment dialog, then builds a quantity map of one ticket at the first price
     * and opens TransferPaymentActivity with the event, that map and the registration id; finish
     * removes this form from the back stack.
     */
    @Override
    public void onTransferMethodSelected() {
        if (paymentDialog != null){
            paymentDialog.dismiss();
        }

        HashMap<Price, Integer> cantidadEntradas = new HashMap<>();
        cantidadEntradas.put(evento.getPrecios().get(0), 1);

        Intent transferIntent = new Intent(this, TransferPaymentActivity.class);
        transferIntent.putExtra(BuyActivity.EVENTO, evento);
        transferIntent.putExtra(BuyActivity.TOTAL, cantidadEntradas);

        // registroObject is set before any save, so it is non-null whenever the dialog was created
        // here; the check only guards calls that arrive without it.
        if (registroObject != null) {
            transferIntent.putExtra(REGISTRO, registroObject.getObjectId());
        }

        startActivity(transferIntent);
        finish();
    }

    @Override
    public void onKushkiMethodSelected() {
        if (paymentDialog != null){
            paymentDialog.dismiss();
        }

        HashMap<Price, Integer> cantidadEntradas = new HashMap<>();
        cantidadEntradas.put(evento.getPrecios().get(0), 1);

        Intent kushkiIntent = new Intent(this, KushkiPaymentActivity.class);
        kushkiIntent.putExtra(BuyActivity.EVENTO, evento);
        kushkiIntent.putExtra(BuyActivity.TOTAL, cantidadEntradas);

        // Passes the saved record's id so the payment screen can find the unpaid registration.
        if (registroObject != null) {
            kushkiIntent.putExtra(REGISTRO, registroObject.getObjectId());
        }

        startActivity(kushkiIntent);
        finish();
    }
}
