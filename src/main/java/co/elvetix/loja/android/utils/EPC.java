/*
 * Converts Parse objects into the app's model types (events, tickets, transactions, users, hosts,
 * updates and featured groups), and wraps two cloud calls and a share intent for events. The
 * conversion is layered: a ticket is built from a User, an Event and a Transaction, and then its
 * price tier is picked from the event's prices by getLocalidad. Several converters return a model
 * with little more than the object id when the object's data has not been fetched. The static
 * asiento field is written during every ticket conversion.
 */
package co.elvetix.loja.android.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Destacado;
import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Host;
import co.elvetix.loja.android.POJOS.Lugar;
import co.elvetix.loja.android.POJOS.Price;
import co.elvetix.loja.android.POJOS.Registry;
import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.POJOS.Transaction;
import co.elvetix.loja.android.POJOS.Update;
import co.elvetix.loja.android.POJOS.User;

import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPC {

    /**
     * Overwritten with the seat code of each ticket converted by toTicket, toTicketList(JSONArray,
     * Event) and toTicketListWithCurrentUser, so after a list conversion it holds the last
     * ticket's seat.
     */
    public static String asiento = "N/A.";

    /**
     * A null or unfetched object gives a placeholder Event with a fixed id and a not-found title,
     * so list conversions still produce one entry per input.
     */
    public static Event toEvent(ParseObject po) {

        Event e = new Event();

        if (po == null || !po.isDataAvailable()) {

            e.setObjectId("asd");
            e.setTitulo("No se encontró el evento");

            return e;
        }

        e.setObjectId(po.getObjectId());
        e.setTitulo(po.getString("titulo"));
        e.setImagen(po.getString("image_url"));
        e.setDescripcion(po.getString("descripcion"));
        // Stored as epoch milliseconds, the same unit NotifCreator subtracts its hour from.
        e.setFecha(po.getDate("fecha").getTime());
        e.setCategoria(po.getInt("categoria_id"));
        e.setInternalId(po.getInt("internal_id"));
        e.setTipoEntradas(po.getInt("tipoEntradas"));

        // Copies the "metodo" int from each element. A missing array yields an empty array, and an
        // element that fails to parse leaves 0 in its slot.
        JSONArray metodosJSONArray = po.getJSONArray("metodosPago");
        int[] metodosPago = new int[0];
        if (metodosJSONArray != null) {
            metodosPago = new int[metodosJSONArray.length()];
        }

        for (int i = 0; i < metodosPago.length; i++) {
            try {
                metodosPago[i] = metodosJSONArray.getJSONObject(i).getInt("metodo");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        e.setMetodosPago(metodosPago);

        // Each "localidades" entry becomes a Price from nombre, costo and id, plus cantidad when
        // present; entries that fail to parse are skipped. An absent or empty array gives a single
        // zero-cost tier with id 0.
        JSONArray preciosJSONArray = po.getJSONArray("localidades");
        ArrayList<Price> precios = new ArrayList<>();
        if (preciosJSONArray != null && preciosJSONArray.length() > 0) {

            for (int i = 0; i < preciosJSONArray.length(); i++) {
                try {
                    JSONObject tmpJSONOBJ = preciosJSONArray.getJSONObject(i);
                    Price tmpPrecio = new Price(tmpJSONOBJ.getString("nombre"), tmpJSONOBJ.getDouble("costo"), tmpJSONOBJ.getInt("id"));
                    if (tmpJSONOBJ.has("cantidad")) {

                        tmpPrecio.setQuantity(tmpJSONOBJ.getInt("cantidad"));

                    }
                    precios.add(tmpPrecio);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }


        } else {
            precios.add(new Price("Gratis", 0., 0));
        }

        e.setPrecios(precios);

        // A registration form is built only for a non-empty "registro" object. Gson maps each
        // "campos" element to a CampoRegistro, and an "opciones" value is read as a string and
        // re-parsed into the field's option array.
        JSONObject registroJSON = po.getJSONObject("registro");
        if (registroJSON != null && registroJSON.length() > 0) {

            Registry registro = new Registry();

            try {
                JSONArray camposJSONArray = registroJSON.getJSONArray("campos");

                for (int i = 0; i < camposJSONArray.length(); i++) {
                    JSONObject tmpJSO = camposJSONArray.getJSONObject(i);
                    Registry.CampoRegistro tmpCampo = new Gson().fromJson(tmpJSO.toString(), Registry.CampoRegistro.class);

                    if (tmpJSO.has("opciones")) {
                        String jstr = tmpJSO.getString("opciones");
                        JSONArray tmpJSOArray = new JSONArray(jstr);
                        String[] op = new String[tmpJSOArray.length()];
                        for (int j = 0; j < tmpJSOArray.length(); j++) {
                            op[j] = tmpJSOArray.getString(j);
                        }
                        tmpCampo.setMultOp(op);

                    }
                    registro.addCampo(tmpCampo);
                }


            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            e.setRegistro(registro);
        }

        e.setLugar(new Lugar(po.getString("lugar_nombre"), po.getString("lugar_direccion"), po.getString("lugar_ciudad"), po.getParseGeoPoint("ubicacion").getLatitude(), po.getParseGeoPoint("ubicacion").getLongitude()));

        // Only the organizer's id is kept; a missing pointer becomes an empty string.
        e.setOrganizadorId(po.getParseObject("organizador") != null ? po.getParseObject("organizador").getObjectId() : "");

        return e;
    }

    /**
     * Keeps the input order and size; null entries become placeholder events through toEvent.
     */
    public static ArrayList<Event> toEventList(List<ParseObject> eventos) {

        ArrayList<Event> retorno = new ArrayList<>();
        for (ParseObject po : eventos) {
            retorno.add(toEvent(po));
        }

        return retorno;
    }

    /**
     * Marks an event as saved when its id appears in eventosGuardados, using a linear scan per
     * event: 20 events against 5 saved ones take at most 100 comparisons.
     */
    public static ArrayList<Event> toEventList(List<ParseObject> eventosLista, List<ParseObject> eventosGuardados) {

        ArrayList<Event> retorno = new ArrayList<>();
        for (ParseObject po : eventosLista) {
            Event current = toEvent(po);

            for (int i = 0; i < eventosGuardados.size(); i++) {


                if (current.getObjectId().equals(eventosGuardados.get(i).getObjectId())) {
                    current.setApuntado(true);
                    break;
                }

            }

            retorno.add(current);
        }

        return retorno;

    }

    /**
     * Same as the two-list overload, but matches against plain id strings; toDestacado uses it for
     * featured groups.
     */
    public static ArrayList<Event> toEventListWAdded(List<ParseObject> eventosLista, List<String> eventosAgregadosIds) {

        ArrayList<Event> retorno = new ArrayList<>();
        for (ParseObject po : eventosLista) {
            Event current = toEvent(po);

            for (int i = 0; i < eventosAgregadosIds.size(); i++) {

                if (current.getObjectId().equals(eventosAgregadosIds.get(i))) {
                    current.setApuntado(true);
                    break;
                }

            }

            retorno.add(current);
        }

        return retorno;

    }

    /**
     * Calls the cloud function with the event id and returns at once. Success is silent, only a
     * failure shows a toast, and the event's saved flag is not changed here.
     */
    public static void apuntarse(Event event, final Context context) {

        HashMap<String, String> map = new HashMap<>();
        map.put("eventId", event.getObjectId());
        ParseCloud.callFunctionInBackground("apuntarseAEvento", map, new FunctionCallback<String>() {
            @Override
            public void done(String s, ParseException e) {
                if (e != null) {
                    Toast.makeText(context, "Ocurrió un error al apuntarte a este evento.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Mirror of apuntarse using the other cloud function, with the same fire-and-forget behavior
     * and error toast.
     */
    public static void desapuntarse(Event event, final Context context) {

        HashMap<String, String> map = new HashMap<>();
        map.put("eventId", event.getObjectId());

        ParseCloud.callFunctionInBackground("desapuntarseAEvento", map, new FunctionCallback<String>() {
            @Override
            public void done(String s, ParseException e) {

                if (e != null) {
                    Toast.makeText(context, "Ocurrió un error al desapuntarte a este evento.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Opens the system share chooser with a plain-text invitation built from the event title and a
     * link containing its object id.
     */
    public static void compartir(Event event, Context context) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareString = "Quieres ir conmigo a " + event.getTitulo() + "? \nhttps://www.boletos.example/event/" + event.getObjectId();

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, event.getTitulo() + " via AgendaYa");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);

        context.startActivity(Intent.createChooser(sendIntent, "Comparte " + event.getTitulo() + " vía:"));

    }

    /**
     * Builds the user, event and transaction from their pointers, then resolves the price tier
     * from the event's prices by localidad_id. A missing seat gives "N/A" for both the code and
     * the id.
     */
    public static Ticket toTicket(ParseObject po) {

        User user = toUser(po.getParseObject("usuario"));
        Event event = toEvent(po.getParseObject("evento"));
        Transaction transaction = toTransaction(po.getParseObject("transaccion"));
        asiento = po.getParseObject("seat") != null ? po.getParseObject("seat").getString("code") : "N/A";
        String asientoId = po.getParseObject("seat") != null ?  po.getParseObject("seat").getObjectId() : "N/A";

        return new Ticket(po.getObjectId(), event, getLocalidad(po.getInt("localidad_id"), event.getPrecios()), transaction, user, po.getCreatedAt().getTime(), po.getBoolean("usado"), asiento,asientoId);
    }

    public static ArrayList<Ticket> toTicketList(List<ParseObject> tickets) {

        ArrayList<Ticket> eventTickets = new ArrayList<>();
        for (ParseObject a : tickets) {
            eventTickets.add(toTicket(a));
        }

        return eventTickets;
    }

    /**
     * Builds tickets for one known event from a JSON response. The transaction gets only its id,
     * the user is the session user, the date is now and the ticket is unused. An element missing
     * any key is skipped.
     */
    public static ArrayList<Ticket> toTicketList(JSONArray jsonTickets, Event event) {

        ArrayList<Ticket> tickets = new ArrayList<Ticket>();

        for (int i = 0; i < jsonTickets.length(); i++) {

            try {

                Transaction t = new Transaction();
                t.setObjectId(jsonTickets.getJSONObject(i).getString("transaccion"));
                asiento = jsonTickets.getJSONObject(i).getString("seat");
                String asientoId = jsonTickets.getJSONObject(i).getString("seatId");

                tickets.add(new Ticket(jsonTickets.getJSONObject(i).getString("id"), event, getLocalidad(jsonTickets.getJSONObject(i).getInt("localidad"), event.getPrecios()), t, toUser(ParseUser.getCurrentUser()), new Date().getTime(), false,asiento,asientoId));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return tickets;
    }

    /**
     * Like toTicketList, except that the user comes from the session instead of each ticket's
     * usuario pointer, and an unfetched transaction keeps only its id.
     */
    public static ArrayList<Ticket> toTicketListWithCurrentUser(List<ParseObject> tickets) {

        ArrayList<Ticket> eventTickets = new ArrayList<>();
        for (ParseObject a : tickets) {

            asiento = a.getParseObject("seat") != null ? a.getParseObject("seat").getString("code") : "N/A";
            String asientoId = a.getParseObject("seat") != null ?  a.getParseObject("seat").getObjectId() : "N/A";
            Event event = toEvent(a.getParseObject("evento"));
            Transaction transaction = toTransactionWithCurrentUser(a.getParseObject("transaccion"));

            Ticket newT = new Ticket();
            newT.setObjectId(a.getObjectId());
            newT.setEvento(event);
            newT.setLocalidad(getLocalidad(a.getInt("localidad_id"), event.getPrecios()));
            newT.setTransaccion(transaction);
            newT.setUser(toUser(ParseUser.getCurrentUser()));
            newT.setFecha(a.getCreatedAt().getTime());
            newT.setClaimed(a.getBoolean("usado"));
            newT.setIdAsiento(asientoId);
            newT.setSeat(asiento);

            eventTickets.add(newT);
        }

        return eventTickets;
    }

    /**
     * Returns the price whose internal id matches. With no match it falls back to the first price,
     * and with no prices to a zero-cost "No Encontrado" tier; for example, id 3 against tiers with
     * ids 1 and 2 returns tier 1.
     */
    private static Price getLocalidad(int internalId, List<Price> precios) {

        if (precios == null || precios.isEmpty()) {
            return new Price("No Encontrado", 0., 0);
        }

        for (Price p : precios) {
            if (p.getInternalId() == internalId) {
                return p;
            }
        }

        return precios.get(0);
    }

    public static Transaction toTransaction(ParseObject po) {

        return new Transaction(po.getObjectId(), toUser(po.getParseObject("usuario")), po.getString("autorizacion"), po.getString("tipo"), po.getString("cod_referencia"));

    }

    /**
     * Unlike toTransaction, the user is always the session user, and an unfetched object yields
     * just its id and that user.
     */
    public static Transaction toTransactionWithCurrentUser(ParseObject po) {

        Transaction t = new Transaction();
        t.setObjectId(po.getObjectId());
        t.setUser(toCurrentUser());

        if (!po.isDataAvailable()) {
            return t;
        }

        t.setAutorization(po.getString("autorizacion"));
        t.setType(po.getString("tipo"));
        t.setRefCode(po.getString("cod_referencia"));

        return t;
    }

    /**
     * A null or empty email becomes an empty string; the other profile fields are copied as
     * returned, and the last flag is always false.
     */
    public static User toUser(ParseObject po) {

        String email = "";

        if (po.getString("email") != null && !po.getString("email").equals("")) {
            email = po.getString("email");
        }

        return new User(po.getObjectId(), po.getString("picUrl"), po.getString("nombre"), po.getString("apellidos"), email, false);
    }

    /**
     * Same mapping for the session user, reading the email through ParseUser's getter; with no
     * logged-in user it returns an empty User.
     */
    public static User toCurrentUser() {

        if (ParseUser.getCurrentUser() != null) {
            ParseUser cUser = ParseUser.getCurrentUser();
            String email = "";

            if (cUser.getEmail() != null && !cUser.getEmail().equals("")) {
                email = cUser.getEmail();
            }

            return new User(cUser.getObjectId(), cUser.getString("picUrl"), cUser.getString("nombre"), cUser.getString("apellidos"), email, false);

        } else {
            return new User();
        }

    }

    /**
     * Unfetched updates are added with only their id; for the others, tipo decides which media
     * field is read.
     */
    public static ArrayList<Update> toUpdateList(List<ParseObject> updateList) {

        ArrayList<Update> updates = new ArrayList<>();

        for (ParseObject po : updateList) {

            Update update = new Update();

            update.setObjectId(po.getObjectId());

            if (!po.isDataAvailable()) {
                updates.add(update);
                continue;
            }

            update.setTexto(po.getString("texto"));
            update.setOrganizador(toHost(po.getParseObject("organizador")));
            update.setDelOrganizador(po.getBoolean("delOrganizador"));
            update.setTipo(po.getInt("tipo"));

            switch (update.getTipo()) {
                case Update.DEFAULT:
                    break;
                case Update.SINGLE_IMAGE:
                case Update.MULTIPLE_IMAGES:
                    update.setImages((ArrayList<String>) po.<String>getList("imagenes"));
                    break;
                case Update.VIDEO:
                    update.setVideo(po.getString("video"));
                    break;
                // An unrecognised tipo becomes a default text update whose text asks the user to
                // update the app.
                default:
                    update.setTipo(Update.DEFAULT);
                    update.setTexto("Actualiza la app para ver esta actualización.");
                    break;
            }

            updates.add(update);

        }

        return updates;

    }

    /**
     * An unfetched host keeps only its id.
     */
    public static Host toHost(ParseObject po) {

        Host host = new Host();

        host.setObjectId(po.getObjectId());

        if (!po.isDataAvailable()) {
            return host;
        }

        host.setNombre(po.getString("nombre"));
        host.setDescripcion(po.getString("descripcion"));
        host.setImagenUrl(po.getString("imagenUrl"));
        host.setTotalEventos(po.getInt("totalEventos"));
        host.setCertificado(po.getBoolean("certificado"));
        host.setPrioridad(po.getInt("prioridad"));

        return host;
    }

    /**
     * The group's events are flagged as saved when their ids are in agregados.
     */
    private static Destacado toDestacado(ParseObject po, List<String> agregados) {

        Destacado dest = new Destacado();
        dest.setObjectId(po.getObjectId());

        if (!po.isDataAvailable()) {
            return dest;
        }

        dest.setTitulo(po.getString("titulo"));
        dest.setImagenes((ArrayList<String>) po.<String>getList("imagenes"));
        dest.setEventos(EPC.toEventListWAdded(po.getList("eventos"), agregados));

        return dest;
    }

    public static ArrayList<Destacado> toDestacadoList(List<ParseObject> destList, List<String> agregados) {

        ArrayList<Destacado> retorno = new ArrayList<>();
        for (ParseObject po : destList) {
            retorno.add(toDestacado(po, agregados));
        }

        return retorno;

    }


}
