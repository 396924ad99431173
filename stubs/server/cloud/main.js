// Stub backend: the cloud functions the Android app calls, written from its callers.
// Functions that return rows return Parse.Objects (with the pointers the app reads fetched), so the
// Android SDK decodes them as ParseObjects.
const compras = require('./compras');

const { M, error } = compras;

// Names of categoria_id 1..9, as in the app's utils/Categorias.java.
const CATEGORIAS = [null, 'Actividad', 'Concierto', 'Cultural', 'Deporte', 'Familiar', 'Feria',
  'Fiesta', 'Nightlife', 'Taller'];

const CUENTA_TRANSFERENCIA = 'Banco de Loja, cuenta de ahorros 2900123456, a nombre de Boletos Loja S.A., RUC 1190000000001';

function usuarioDe(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.SESSION_MISSING, 'Debes iniciar sesión.');
  return request.user;
}

async function idsGuardados(user) {
  if (!user) return [];
  const guardados = await user.relation('eventosGuardados').query().limit(1000).find(M);
  return guardados.map(e => e.id);
}

function normalizar(texto) {
  return String(texto || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();
}

// -> [{nombre:"Destacados", icono:100, destacados:[Destacados with eventos], apuntados:[ids]},
//     {nombre:<category>, icono:<categoria_id>, eventos:[upcoming HomeEvents], apuntados:[ids]}...]
Parse.Cloud.define('eventosInicio', async request => {
  const apuntados = await idsGuardados(request.user);
  const destacados = await new Parse.Query('Destacados').include('eventos').ascending('orden').find(M);
  const resultado = [{ nombre: 'Destacados', icono: 100, destacados, apuntados }];
  const proximos = await new Parse.Query('HomeEvents')
    .greaterThanOrEqualTo('fecha', new Date())
    .ascending('fecha')
    .limit(1000)
    .find(M);
  for (let c = 1; c < CATEGORIAS.length; c++) {
    const eventos = proximos.filter(e => e.get('categoria_id') === c);
    if (eventos.length) resultado.push({ nombre: CATEGORIAS[c], icono: c, eventos, apuntados });
  }
  return resultado;
});

// {eventId} -> adds the event to the caller's eventosGuardados; returns a message string.
Parse.Cloud.define('apuntarseAEvento', async request => {
  const user = usuarioDe(request);
  const evento = await compras.obtenerEvento(request.params.eventId);
  user.relation('eventosGuardados').add(evento);
  await user.save(null, M);
  return 'Te apuntaste a ' + evento.get('titulo');
});

// {eventId} -> removes the event from the caller's eventosGuardados; returns a message string.
Parse.Cloud.define('desapuntarseAEvento', async request => {
  const user = usuarioDe(request);
  const evento = await compras.obtenerEvento(request.params.eventId);
  user.relation('eventosGuardados').remove(evento);
  await user.save(null, M);
  return 'Ya no estás apuntado a ' + evento.get('titulo');
});

// {palabras} -> [HomeEvents] whose titulo or descripcion holds every word (case and accents ignored).
Parse.Cloud.define('buscarEventos', async request => {
  const palabras = normalizar(request.params.palabras).split(/\s+/).filter(Boolean);
  if (!palabras.length) return [];
  const eventos = await new Parse.Query('HomeEvents').ascending('fecha').limit(1000).find(M);
  return eventos.filter(e => {
    const texto = normalizar(`${e.get('titulo') || ''} ${e.get('descripcion') || ''}`);
    return palabras.every(p => texto.includes(p));
  });
});

// {event, cliente, seats:[seatId]} or {event, cliente, section:{section:{id}, qty}} -> {transaccion, costo}
// With neither (the app's payment dialog sends none), one ticket of the event's first price.
Parse.Cloud.define('prepararKushki', async request => {
  const user = usuarioDe(request);
  const { event, cliente, seats, section } = request.params;
  const evento = await compras.obtenerEvento(event);
  let pedido;
  if (Array.isArray(seats) && seats.length) {
    pedido = await compras.pedidoPorAsientos(evento, seats);
  } else if (section && section.section) {
    pedido = compras.pedidoPorLocalidad(evento, [{ id: section.section.id, cantidad: section.qty }]);
  } else {
    pedido = compras.pedidoPorLocalidad(evento, [{ id: compras.localidadesDe(evento)[0].id, cantidad: 1 }]);
  }
  const tx = await compras.crearTransaccion(user, evento, 'kushki', pedido, { cliente });
  return { transaccion: tx.id, costo: pedido.costo };
});

// {event, boletos:[{id, cantidad}], cliente, registro?} ->
// {transaccion, saldo, costo, saldoRestante, suficiente, cuentaTransferencia}
Parse.Cloud.define('prepararTransferencia', async request => {
  const user = usuarioDe(request);
  const { event, boletos, cliente, registro } = request.params;
  const evento = await compras.obtenerEvento(event);
  const pedido = compras.pedidoPorLocalidad(evento, boletos);
  const reg = registro ? await compras.obtener('Registros', registro, 'El registro no existe.') : undefined;
  const tx = await compras.crearTransaccion(user, evento, 'transferencia', pedido, { cliente, registro: reg });
  const yo = await new Parse.Query(Parse.User).get(user.id, M);
  const saldo = compras.redondear(Number(yo.get('saldo') || 0));
  return {
    transaccion: tx.id,
    saldo,
    costo: pedido.costo,
    saldoRestante: compras.redondear(saldo - pedido.costo),
    suficiente: saldo >= pedido.costo,
    cuentaTransferencia: CUENTA_TRANSFERENCIA,
  };
});

// {transaccion} -> [Entradas] with usuario, evento, seat, transaccion (and its usuario) fetched.
// Pays from the saldo of the transaction's user.
Parse.Cloud.define('comprarBoletosConTransaccion', async request => {
  const entradas = await compras.completar(request.params.transaccion, compras.codigo('SALDO-'));
  return compras.conDatos(entradas);
});

// {event, cliente, cost} -> one new Entradas (fetched like above) for the caller's registration
// (Registros row the app saved just before) of a free registration event.
Parse.Cloud.define('generarBoletoPorRegistro', async request => {
  const user = usuarioDe(request);
  const { event, cliente } = request.params;
  const evento = await compras.obtenerEvento(event);
  const localidad = compras.localidadesDe(evento)[0];
  const registro = await new Parse.Query('Registros')
    .equalTo('usuario', user)
    .equalTo('evento', evento)
    .descending('createdAt')
    .first(M);
  if (!registro) throw error('Primero debes llenar el formulario de registro.');
  const pedido = compras.pedidoPorLocalidad(evento, [{ id: localidad.id, cantidad: 1 }]);
  const tx = await compras.crearTransaccion(user, evento, 'registro', pedido, { cliente, registro });
  const entradas = await compras.completar(tx.id, 'REGISTRO');
  return (await compras.conDatos(entradas))[0];
});
