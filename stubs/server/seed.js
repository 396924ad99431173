// Stub backend seed: wipes the app's classes, the users and run/mail, then writes fresh data.
// Run by start.sh after the server answers (env PORT, default 1337). Rows are found by titulo.
//
// Users (username = email):
//   ana@boletos.example  / secreto123  Ana Torres,     saldo 500, has tickets and saved events
//   beto@boletos.example / secreto123  Beto Jaramillo, saldo 0, nothing else
//
// Festival week (2018-11-15 .. 2018-11-21, 15:00-23:00 UTC, the window ExploreFragment reads):
//   "Inauguración del Festival de Artes" (free, saved by Ana, has a text update),
//   "Cuentacuentos en Familia", "Concierto Sinfónico de Loja" (sections; Ana has a used ticket),
//   "Feria Artesanal del Valle", "Carrera Nocturna Puerta de la Ciudad", "Taller de Cerámica
//   Saraguro", "Noche de Jazz en el Teatro Bolívar", "Desfile de Comparsas".
// Upcoming (days after seeding, 20:00 UTC), one or more per categoria_id 1..9:
//   "Yoga en el Parque Jipiro" +2 (free), "Festival Gastronómico Gratuito" +3 (free, tipoEntradas 0),
//   "Domingo Familiar en el Zoológico" +4 (free),
//   "Concierto Bandas del Sur" +5: by sections (tipoEntradas 1), General $10 id 1 cantidad 100,
//     VIP $25 id 2 cantidad 2 (small stock); saved by Ana, 2 General tickets of Ana; updates of
//     every tipo (0 text, 1 image, 2 images, 3 video),
//   "Partido de Fútbol Liga de Loja" +6 (sections),
//   "Obra de Teatro: La Casa de Bernarda Alba" +7: theater, ONE floor 5x8, sections Platea id 1
//     $15 (rows A-C) and Galería id 2 $8 (rows D-E), seats A3 (Ana's ticket), A4, B6, D1 taken,
//   "Noche Electrónica Loja" +8 (sections), "Fiesta de la Virgen del Cisne" +9 (free),
//   "Gala Lírica en el Teatro Bolívar" +10: theater, TWO floors: piso 1 (order 0) 4x6 with Luneta
//     id 1 $40 (rows A-C) and Balcón id 2 $20 (row D); piso 2 (order 1) 3x6 all Balcón; some taken,
//   "Taller de Fotografía Urbana" +12: registration (tipoEntradas 3), free (Registro $0 id 1),
//   "Congreso de Emprendimiento Loja" +14: registration, paid (Inscripción $20 id 1),
//     metodosPago [{metodo:100},{metodo:101}].
//   Both registration events have registro.campos with one field of every tipo.
// Destacados: "Lo mejor del Festival" (several events), "No te lo pierdas" (one event).
const fs = require('fs');
const path = require('path');
const Parse = require('parse/node');

const PORT = Number(process.env.PORT || 1337);
Parse.initialize('loja', undefined, 'loja-master');
Parse.serverURL = `http://127.0.0.1:${PORT}/parse`;
const M = { useMasterKey: true };

const IMG = name => `http://127.0.0.1:${PORT}/img/${name}.png`;
const CLASSES = ['Entradas', 'Transacciones', 'Registros', 'Transferencias', 'BPSeat', 'BPTheaterFloor',
  'Actualizaciones', 'Destacados', 'HomeEvents', 'Organizadores', '_Session', '_User'];

const CAMPOS = [
  { id: 0, nombre: 'Comentario', tipo: 'any', obligatorio: false },
  { id: 1, nombre: 'Ciudad', tipo: 'texto', obligatorio: true },
  { id: 2, nombre: 'Edad', tipo: 'numero', obligatorio: false },
  { id: 3, nombre: 'Teléfono', tipo: 'telefono', obligatorio: false },
  { id: 4, nombre: 'Cédula', tipo: 'cedula', obligatorio: false },
  { id: 5, nombre: 'Correo alternativo', tipo: 'email', obligatorio: false },
  { id: 6, nombre: '¿Es tu primera vez en el festival?', tipo: 'sn', obligatorio: false },
  { id: 7, nombre: 'Género', tipo: 'mf', obligatorio: true },
  { id: 8, nombre: 'Nivel de educación', tipo: 'educacion', obligatorio: false },
  // The app reads "opciones" as text holding a JSON array.
  { id: 9, nombre: 'Talla de camiseta', tipo: 'opt', obligatorio: false, opciones: '["S","M","L","XL"]' },
];

function festival(day, hour) {
  return new Date(Date.UTC(2018, 10, day, hour, 0, 0));
}

function diasDespues(n) {
  const d = new Date();
  d.setUTCDate(d.getUTCDate() + n);
  d.setUTCHours(20, 0, 0, 0);
  return d;
}

async function wipe() {
  for (const cls of CLASSES) {
    try {
      await new Parse.Schema(cls).purge();
    } catch (e) {
      if (e.code !== Parse.Error.OBJECT_NOT_FOUND && e.code !== Parse.Error.INVALID_CLASS_NAME) throw e;
    }
  }
  fs.rmSync(path.join(__dirname, 'run', 'mail'), { recursive: true, force: true });
}

async function crear(clase, campos) {
  const o = new Parse.Object(clase);
  o.set(campos);
  return o.save(null, M);
}

async function crearUsuario(email, nombre, apellidos, saldo) {
  const u = new Parse.User();
  u.set({ username: email, password: 'secreto123', email, nombre, apellidos, saldo, picUrl: IMG(nombre.toLowerCase()) });
  return u.save(null, M);
}

// Seats of one floor. filas: [{section}] per row; pasillo: column left empty; ocupados/handicap: "A3".
async function crearPiso(evento, order, filas, columnas, { prefijo = '', pasillo = -1, ocupados = [], handicap = [] }) {
  const piso = await crear('BPTheaterFloor', {
    event: evento, order, theaterFloorRows: filas.length, theaterFloorColumns: columnas,
  });
  const asientos = [];
  filas.forEach((section, r) => {
    for (let c = 0; c < columnas; c++) {
      if (c === pasillo) continue;
      const nombre = String.fromCharCode(65 + r) + (c + 1);
      const s = new Parse.Object('BPSeat');
      s.set({
        floor: piso, row: r, column: c, section, code: prefijo + nombre,
        available: !ocupados.includes(nombre), handicap: handicap.includes(nombre),
      });
      asientos.push(s);
    }
  });
  await Parse.Object.saveAll(asientos, M);
  return asientos;
}

// Stock of a theater section = its free seats.
function libres(asientos, section) {
  return asientos.filter(a => a.get('section') === section && a.get('available')).length;
}

async function main() {
  await wipe();

  const ana = await crearUsuario('ana@boletos.example', 'Ana', 'Torres', 500);
  const beto = await crearUsuario('beto@boletos.example', 'Beto', 'Jaramillo', 0);

  const cultura = await crear('Organizadores', {
    nombre: 'Casa de la Cultura Loja', descripcion: 'Núcleo de Loja de la Casa de la Cultura Ecuatoriana.',
    imagenUrl: IMG('org-cultura'), certificado: true, prioridad: 3, totalEventos: 0,
  });
  const municipio = await crear('Organizadores', {
    nombre: 'Municipio de Loja', descripcion: 'Agenda cultural y deportiva de la ciudad.',
    imagenUrl: IMG('org-municipio'), certificado: true, prioridad: 2, totalEventos: 0,
  });
  const sonido = await crear('Organizadores', {
    nombre: 'Colectivo Sonido Sur', descripcion: 'Música independiente del sur del Ecuador.',
    imagenUrl: IMG('org-sonido'), certificado: false, prioridad: 1, totalEventos: 0,
  });

  let internalId = 0;
  const eventos = {};
  async function evento(titulo, datos) {
    const {
      categoria, fecha, org, lugar, lat, lng, tipoEntradas = 0, localidades, registro, prioridad = 1,
      descripcion, metodosPago,
    } = datos;
    internalId += 1;
    const e = await crear('HomeEvents', {
      titulo,
      descripcion,
      image_url: IMG('evento-' + internalId),
      fecha,
      categoria_id: categoria,
      internal_id: internalId,
      tipoEntradas,
      metodosPago: metodosPago || (tipoEntradas === 0 ? [] : [{ metodo: 100 }, { metodo: 101 }]),
      localidades: localidades || [],
      registro: registro || {},
      lugar_nombre: lugar[0],
      lugar_direccion: lugar[1],
      lugar_ciudad: 'Loja',
      ubicacion: new Parse.GeoPoint(lat, lng),
      organizador: org,
      prioridad,
    });
    eventos[titulo] = e;
    return e;
  }

  const TEATRO = ['Teatro Bolívar', 'Calle Bolívar y Rocafuerte'];
  const CULTURA = ['Casa de la Cultura Núcleo de Loja', 'Calle Sucre y Colón'];
  const JIPIRO = ['Parque Recreacional Jipiro', 'Av. Universitaria y Santiago de las Montañas'];
  const PUERTA = ['Puerta de la Ciudad', 'Av. Gran Colombia y Sucre'];
  const ESTADIO = ['Estadio Reina del Cisne', 'Av. Emiliano Ortega y Juan de Salinas'];
  const SAN_SEBASTIAN = ['Plaza de San Sebastián', 'Calle Bolívar y Mercadillo'];
  const ZOO = ['Zoológico Orillas del Zamora', 'Av. Orillas del Zamora'];

  // Festival week
  await evento('Inauguración del Festival de Artes', {
    categoria: 3, fecha: festival(15, 15), org: municipio, lugar: SAN_SEBASTIAN, lat: -4.0005, lng: -79.2010,
    prioridad: 10, descripcion: 'Acto inaugural del Festival Internacional de Artes Vivas con música y danza en la plaza.',
  });
  await evento('Cuentacuentos en Familia', {
    categoria: 5, fecha: festival(15, 20), org: cultura, lugar: CULTURA, lat: -3.9968, lng: -79.2035,
    prioridad: 4, descripcion: 'Historias y leyendas lojanas para niños y sus familias.',
  });
  await evento('Concierto Sinfónico de Loja', {
    categoria: 2, fecha: festival(16, 23), org: cultura, lugar: TEATRO, lat: -3.9951, lng: -79.2019,
    prioridad: 8, tipoEntradas: 1, descripcion: 'La Orquesta Sinfónica de Loja interpreta música ecuatoriana.',
    localidades: [{ nombre: 'General', costo: 5, id: 1, cantidad: 80 }, { nombre: 'Preferencia', costo: 12, id: 2, cantidad: 20 }],
  });
  await evento('Feria Artesanal del Valle', {
    categoria: 6, fecha: festival(17, 15), org: municipio, lugar: PUERTA, lat: -3.9895, lng: -79.2040,
    prioridad: 5, descripcion: 'Artesanos de Vilcabamba, Saraguro y Catamayo muestran su trabajo.',
  });
  await evento('Carrera Nocturna Puerta de la Ciudad', {
    categoria: 4, fecha: festival(18, 22), org: municipio, lugar: PUERTA, lat: -3.9890, lng: -79.2045,
    prioridad: 3, descripcion: 'Carrera de 5 km por el centro histórico.',
  });
  await evento('Taller de Cerámica Saraguro', {
    categoria: 9, fecha: festival(19, 16), org: cultura, lugar: CULTURA, lat: -3.9970, lng: -79.2030,
    prioridad: 2, descripcion: 'Aprende técnicas de cerámica tradicional saraguro.',
  });
  await evento('Noche de Jazz en el Teatro Bolívar', {
    categoria: 8, fecha: festival(20, 23), org: sonido, lugar: TEATRO, lat: -3.9952, lng: -79.2020,
    prioridad: 6, descripcion: 'Cuartetos de jazz latinoamericano en una noche íntima.',
  });
  await evento('Desfile de Comparsas', {
    categoria: 7, fecha: festival(21, 17), org: municipio, lugar: SAN_SEBASTIAN, lat: -4.0010, lng: -79.2005,
    prioridad: 7, descripcion: 'Comparsas de barrios y colegios recorren la calle Bolívar.',
  });

  // Upcoming
  await evento('Yoga en el Parque Jipiro', {
    categoria: 1, fecha: diasDespues(2), org: municipio, lugar: JIPIRO, lat: -3.9730, lng: -79.2050,
    prioridad: 2, descripcion: 'Sesión gratuita de yoga al aire libre. Trae tu propia esterilla.',
  });
  await evento('Festival Gastronómico Gratuito', {
    categoria: 6, fecha: diasDespues(3), org: municipio, lugar: PUERTA, lat: -3.9893, lng: -79.2042,
    prioridad: 5, tipoEntradas: 0, descripcion: 'Cecina, repe y tamales lojanos. Entrada libre.',
  });
  await evento('Domingo Familiar en el Zoológico', {
    categoria: 5, fecha: diasDespues(4), org: municipio, lugar: ZOO, lat: -3.9800, lng: -79.2000,
    prioridad: 3, descripcion: 'Juegos, pintacaritas y recorridos guiados para toda la familia.',
  });
  await evento('Concierto Bandas del Sur', {
    categoria: 2, fecha: diasDespues(5), org: sonido, lugar: JIPIRO, lat: -3.9735, lng: -79.2055,
    prioridad: 9, tipoEntradas: 1, descripcion: 'Rock y música fusión con las mejores bandas del sur del país.',
    localidades: [{ nombre: 'General', costo: 10, id: 1, cantidad: 100 }, { nombre: 'VIP', costo: 25, id: 2, cantidad: 2 }],
  });
  await evento('Partido de Fútbol Liga de Loja', {
    categoria: 4, fecha: diasDespues(6), org: municipio, lugar: ESTADIO, lat: -4.0080, lng: -79.2070,
    prioridad: 4, tipoEntradas: 1, descripcion: 'Liga Deportiva Universitaria de Loja recibe a su clásico rival.',
    localidades: [{ nombre: 'General', costo: 5, id: 1, cantidad: 500 }, { nombre: 'Tribuna', costo: 12, id: 2, cantidad: 200 }],
  });
  const obra = await evento('Obra de Teatro: La Casa de Bernarda Alba', {
    categoria: 3, fecha: diasDespues(7), org: cultura, lugar: TEATRO, lat: -3.9953, lng: -79.2018,
    prioridad: 8, tipoEntradas: 1, descripcion: 'El clásico de Lorca por la compañía de teatro de la universidad.',
    localidades: [{ nombre: 'Platea', costo: 15, id: 1 }, { nombre: 'Galería', costo: 8, id: 2 }],
  });
  await evento('Noche Electrónica Loja', {
    categoria: 8, fecha: diasDespues(8), org: sonido, lugar: PUERTA, lat: -3.9888, lng: -79.2048,
    prioridad: 3, tipoEntradas: 1, descripcion: 'DJs nacionales e internacionales hasta el amanecer.',
    localidades: [{ nombre: 'Preventa', costo: 12, id: 1, cantidad: 40 }],
  });
  await evento('Fiesta de la Virgen del Cisne', {
    categoria: 7, fecha: diasDespues(9), org: municipio, lugar: SAN_SEBASTIAN, lat: -4.0012, lng: -79.2008,
    prioridad: 6, descripcion: 'Procesión, bandas de pueblo y fuegos artificiales.',
  });
  const gala = await evento('Gala Lírica en el Teatro Bolívar', {
    categoria: 2, fecha: diasDespues(10), org: cultura, lugar: TEATRO, lat: -3.9950, lng: -79.2021,
    prioridad: 7, tipoEntradas: 1, descripcion: 'Arias de ópera y zarzuela con solistas del conservatorio.',
    localidades: [{ nombre: 'Luneta', costo: 40, id: 1 }, { nombre: 'Balcón', costo: 20, id: 2 }],
  });
  await evento('Taller de Fotografía Urbana', {
    categoria: 9, fecha: diasDespues(12), org: cultura, lugar: CULTURA, lat: -3.9972, lng: -79.2033,
    prioridad: 2, tipoEntradas: 3, metodosPago: [], descripcion: 'Taller gratuito con registro previo. Cupos limitados.',
    localidades: [{ nombre: 'Registro', costo: 0, id: 1, cantidad: 30 }], registro: { campos: CAMPOS },
  });
  await evento('Congreso de Emprendimiento Loja', {
    categoria: 1, fecha: diasDespues(14), org: municipio, lugar: CULTURA, lat: -3.9975, lng: -79.2028,
    prioridad: 4, tipoEntradas: 3, descripcion: 'Dos días de charlas y ruedas de negocios. Inscripción pagada.',
    localidades: [{ nombre: 'Inscripción', costo: 20, id: 1, cantidad: 50 }], registro: { campos: CAMPOS },
  });

  // Theaters: stock of each section = its free seats.
  const obraSeats = await crearPiso(obra, 0, [1, 1, 1, 2, 2], 8, {
    pasillo: 4, ocupados: ['A3', 'A4', 'B6', 'D1'], handicap: ['E1', 'E8'],
  });
  obra.set('localidades', obra.get('localidades').map(l => ({ ...l, cantidad: libres(obraSeats, l.id) })));
  await obra.save(null, M);
  const galaSeats = [
    ...await crearPiso(gala, 0, [1, 1, 1, 2], 6, { ocupados: ['A1', 'B2'], handicap: ['D1'] }),
    ...await crearPiso(gala, 1, [2, 2, 2], 6, { prefijo: 'P2-', ocupados: ['A3', 'A4'] }),
  ];
  gala.set('localidades', gala.get('localidades').map(l => ({ ...l, cantidad: libres(galaSeats, l.id) })));
  await gala.save(null, M);

  // Organizers' event counts
  for (const org of [cultura, municipio, sonido]) {
    org.set('totalEventos', Object.values(eventos).filter(e => e.get('organizador').id === org.id).length);
  }
  await Parse.Object.saveAll([cultura, municipio, sonido], M);

  // Updates: every tipo on "Concierto Bandas del Sur", a text one on the inauguration.
  const bandas = eventos['Concierto Bandas del Sur'];
  await crear('Actualizaciones', { evento: bandas, organizador: sonido, delOrganizador: true, tipo: 0,
    texto: 'Las puertas se abren a las 18:00. ¡No olvides tu entrada!' });
  await crear('Actualizaciones', { evento: bandas, organizador: sonido, delOrganizador: true, tipo: 1,
    texto: 'Así luce el escenario.', imagenes: [IMG('escenario')] });
  await crear('Actualizaciones', { evento: bandas, organizador: sonido, delOrganizador: true, tipo: 2,
    texto: 'Fotos del ensayo general.', imagenes: [IMG('ensayo-1'), IMG('ensayo-2'), IMG('ensayo-3')] });
  await crear('Actualizaciones', { evento: bandas, organizador: sonido, delOrganizador: true, tipo: 3,
    texto: 'Mira el adelanto.', video: `http://127.0.0.1:${PORT}/video/watch?v=AbCdEfGhIjK` });
  await crear('Actualizaciones', { evento: eventos['Inauguración del Festival de Artes'], organizador: municipio,
    delOrganizador: false, tipo: 0, texto: 'El acto se traslada a las 10:00 por la lluvia.' });

  // Featured
  await crear('Destacados', { titulo: 'Lo mejor del Festival', orden: 1,
    imagenes: [IMG('destacado-1'), IMG('destacado-2')],
    eventos: [bandas, obra, gala] });
  await crear('Destacados', { titulo: 'No te lo pierdas', orden: 2,
    imagenes: [IMG('destacado-3')], eventos: [eventos['Festival Gastronómico Gratuito']] });

  // Ana's tickets
  let n = 0;
  async function compra(evento, tipo, costo, items, entradas, asientos = []) {
    const tx = await crear('Transacciones', {
      usuario: ana, evento, tipo, estado: 'pagada', costo, items, asientos: asientos.map(a => a.id),
      autorizacion: 'AUT-SEED' + (++n), cod_referencia: 'REF-SEED' + n, cliente: 'SEED',
    });
    for (const e of entradas) {
      await crear('Entradas', { usuario: ana, evento, transaccion: tx, usado: false, ...e });
    }
  }
  await compra(bandas, 'kushki', 20, [{ id: 1, cantidad: 2 }], [{ localidad_id: 1 }, { localidad_id: 1 }]);
  const a3 = obraSeats.find(s => s.get('code') === 'A3');
  await compra(obra, 'transferencia', 15, [{ id: 1, cantidad: 1 }], [{ localidad_id: 1, seat: a3 }], [a3]);
  await compra(eventos['Concierto Sinfónico de Loja'], 'kushki', 5, [{ id: 1, cantidad: 1 }],
    [{ localidad_id: 1, usado: true }]);

  ana.relation('eventosGuardados').add([bandas, eventos['Inauguración del Festival de Artes']]);
  await ana.save(null, M);

  console.log(`Seeded ${Object.keys(eventos).length} events; users ${ana.get('username')} (${ana.id}), ${beto.get('username')} (${beto.id})`);
}

main().catch(e => {
  console.error('seed failed:', e);
  process.exit(1);
});
