// Stub backend: ticket purchase logic shared by the cloud functions (cloud/main.js) and the
// pay endpoint (index.js). A purchase is a `Transacciones` row made "pendiente" first; completar()
// checks the stock again, takes it (localidades cantidad, BPSeat available=false, the user's saldo
// for transfers), writes the `Entradas` and marks the transaction "pagada".
// Uses the global Parse that Parse Server sets up in this process.

const AGOTADO = 'No hay suficientes entradas en esta localidad.';
const SIN_SALDO = 'Tu saldo no es suficiente para esta compra.';
const M = { useMasterKey: true };

function error(mensaje) {
  return new Parse.Error(Parse.Error.SCRIPT_FAILED, mensaje);
}

function redondear(n) {
  return Math.round(n * 100) / 100;
}

function codigo(prefijo) {
  return prefijo + Math.random().toString(36).slice(2, 10).toUpperCase();
}

async function obtener(clase, id, mensaje) {
  if (!id || typeof id !== 'string') throw error(mensaje);
  try {
    return await new Parse.Query(clase).get(id, M);
  } catch (e) {
    throw error(mensaje);
  }
}

function obtenerEvento(id) {
  return obtener('HomeEvents', id, 'El evento no existe.');
}

// Same rule as the app (EPC.toEvent): no localidades means one free price "Gratis" with id 0.
function localidadesDe(evento) {
  const l = evento.get('localidades');
  return Array.isArray(l) && l.length ? l : [{ nombre: 'Gratis', costo: 0, id: 0 }];
}

function buscarLocalidad(evento, id) {
  return localidadesDe(evento).find(l => Number(l.id) === Number(id));
}

// Checks that every localidad in `cantidades` ({id: n}) has stock for n tickets.
function revisarStock(evento, cantidades) {
  for (const id of Object.keys(cantidades)) {
    const loc = buscarLocalidad(evento, id);
    if (!loc) throw error('La localidad no existe.');
    if (loc.cantidad !== undefined && Number(loc.cantidad) < cantidades[id]) throw error(AGOTADO);
  }
}

// boletos: [{id, cantidad}] -> {items: [{id, cantidad}], costo}
function pedidoPorLocalidad(evento, boletos) {
  const cantidades = {};
  for (const b of Array.isArray(boletos) ? boletos : []) {
    const n = parseInt(b && b.cantidad, 10) || 0;
    if (n > 0) cantidades[Number(b.id)] = (cantidades[Number(b.id)] || 0) + n;
  }
  if (!Object.keys(cantidades).length) throw error('No has elegido entradas.');
  revisarStock(evento, cantidades);
  let costo = 0;
  const items = Object.keys(cantidades).map(id => {
    costo += cantidades[id] * Number(buscarLocalidad(evento, id).costo || 0);
    return { id: Number(id), cantidad: cantidades[id] };
  });
  return { items, costo: redondear(costo), asientos: [] };
}

// Loads the seats by id; all must belong to a floor of this event and be free.
async function cargarAsientos(evento, ids) {
  const unicos = [...new Set(ids.map(String))];
  const asientos = await new Parse.Query('BPSeat')
    .containedIn('objectId', unicos)
    .include('floor')
    .limit(unicos.length)
    .find(M);
  if (asientos.length !== unicos.length) throw error(AGOTADO);
  for (const a of asientos) {
    const piso = a.get('floor');
    if (!piso || !piso.get('event') || piso.get('event').id !== evento.id) throw error(AGOTADO);
    if (a.get('available') !== true) throw error(AGOTADO);
  }
  return asientos;
}

// seats: [seatId] -> {items, costo, asientos: [seatId]}; the price is the seat section's localidad.
async function pedidoPorAsientos(evento, seats) {
  const asientos = await cargarAsientos(evento, seats);
  const cantidades = {};
  for (const a of asientos) {
    const s = Number(a.get('section'));
    cantidades[s] = (cantidades[s] || 0) + 1;
  }
  revisarStock(evento, cantidades);
  let costo = 0;
  const items = Object.keys(cantidades).map(id => {
    costo += cantidades[id] * Number(buscarLocalidad(evento, id).costo || 0);
    return { id: Number(id), cantidad: cantidades[id] };
  });
  return { items, costo: redondear(costo), asientos: asientos.map(a => a.id) };
}

async function crearTransaccion(usuario, evento, tipo, pedido, extra = {}) {
  const tx = new Parse.Object('Transacciones');
  tx.set({
    usuario,
    evento,
    tipo,
    estado: 'pendiente',
    costo: pedido.costo,
    items: pedido.items,
    asientos: pedido.asientos,
    cliente: extra.cliente || '',
  });
  if (extra.registro) tx.set('registro', extra.registro);
  return tx.save(null, M);
}

// Takes stock, seats and balance for a pending transaction and writes its Entradas.
// Returns the new Entradas (not yet with their pointers fetched).
async function completar(txId, autorizacion) {
  const tx = await obtener('Transacciones', txId, 'La transacción no existe.');
  if (tx.get('estado') !== 'pendiente') throw error('Esta transacción ya fue procesada.');
  const evento = await tx.get('evento').fetch(M);
  const usuario = await new Parse.Query(Parse.User).get(tx.get('usuario').id, M);
  const items = tx.get('items') || [];
  const costo = Number(tx.get('costo') || 0);

  // Check everything first.
  const cantidades = {};
  for (const it of items) cantidades[it.id] = it.cantidad;
  revisarStock(evento, cantidades);
  const asientos = (tx.get('asientos') || []).length ? await cargarAsientos(evento, tx.get('asientos')) : [];
  if (tx.get('tipo') === 'transferencia' && Number(usuario.get('saldo') || 0) < costo) throw error(SIN_SALDO);

  // Then take.
  if (Array.isArray(evento.get('localidades')) && evento.get('localidades').length) {
    evento.set('localidades', evento.get('localidades').map(l => {
      const n = cantidades[Number(l.id)];
      return n && l.cantidad !== undefined ? { ...l, cantidad: Number(l.cantidad) - n } : l;
    }));
    await evento.save(null, M);
  }
  for (const a of asientos) a.set('available', false);
  if (asientos.length) await Parse.Object.saveAll(asientos, M);
  if (tx.get('tipo') === 'transferencia' && costo > 0) {
    usuario.increment('saldo', -costo);
    await usuario.save(null, M);
  }

  const entradas = [];
  const nueva = (localidadId, asiento) => {
    const e = new Parse.Object('Entradas');
    e.set({ usuario, evento, transaccion: tx, localidad_id: Number(localidadId), usado: false });
    if (asiento) e.set('seat', asiento);
    entradas.push(e);
  };
  if (asientos.length) {
    for (const a of asientos) nueva(a.get('section'), a);
  } else {
    for (const it of items) for (let i = 0; i < it.cantidad; i++) nueva(it.id);
  }
  await Parse.Object.saveAll(entradas, M);

  tx.set({ estado: 'pagada', autorizacion: autorizacion || codigo('AUT-'), cod_referencia: codigo('REF-') });
  await tx.save(null, M);

  // A registration is paid once its ticket exists: the linked one, or the user's unpaid ones.
  let registros = [];
  if (tx.get('registro')) {
    registros = [tx.get('registro')];
  } else if (evento.get('tipoEntradas') === 3) {
    registros = await new Parse.Query('Registros')
      .equalTo('usuario', usuario).equalTo('evento', evento).notEqualTo('pagado', true).find(M);
  }
  for (const r of registros) r.set('pagado', true);
  if (registros.length) await Parse.Object.saveAll(registros, M);

  return entradas;
}

// The tickets again, with usuario, evento, seat, transaccion and transaccion.usuario fetched.
function conDatos(entradas) {
  return new Parse.Query('Entradas')
    .containedIn('objectId', entradas.map(e => e.id))
    .include(['usuario', 'evento', 'seat', 'transaccion', 'transaccion.usuario'])
    .ascending('createdAt')
    .limit(1000)
    .find(M);
}

module.exports = {
  M,
  error,
  redondear,
  codigo,
  obtener,
  obtenerEvento,
  localidadesDe,
  pedidoPorLocalidad,
  pedidoPorAsientos,
  crearTransaccion,
  completar,
  conDatos,
};
