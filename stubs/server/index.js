// Stub backend for the Android app: the real Parse Server (PostgreSQL) mounted at /parse, plus a
// stand-in for the card payment endpoint (POST /apps/kushkipay) and tiny placeholder images at /img/.
// Everything it writes at run time lives in run/ (uploaded files in run/files, mails in run/mail).
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const PORT = Number(process.env.PORT || 1337);
const HOST = '127.0.0.1';
const SERVER_URL = `http://${HOST}:${PORT}/parse`;
const RUN_DIR = path.join(__dirname, 'run');

// The files adapter keeps uploads under <cwd>/files and Parse Server its logs under <cwd>/logs,
// so work from run/ (before loading them) to get run/files and run/logs.
fs.mkdirSync(RUN_DIR, { recursive: true });
process.chdir(RUN_DIR);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const mailAdapter = require('./mail-adapter');

// A 1x1 PNG for each /img/<name> the seed data points at, in a solid colour derived from the name
// (each channel 64..191, so images tell apart and text over them stays readable).
function png(name) {
  const [r, g, b] = crypto.createHash('md5').update(name).digest();
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const body = Buffer.concat([Buffer.from(type), data]);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(body));
    return Buffer.concat([len, body, crc]);
  };
  const ihdr = Buffer.from([0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0]);
  const pixel = Buffer.from([0, 64 + (r >> 1), 64 + (g >> 1), 64 + (b >> 1)]);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(pixel)), chunk('IEND', Buffer.alloc(0))]);
}

async function main() {
  const server = new ParseServer({
    appId: 'loja',
    masterKey: 'loja-master',
    databaseURI: process.env.DATABASE_URI || 'postgres://loja:loja@127.0.0.1:5432/loja',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    serverURL: SERVER_URL,
    publicServerURL: SERVER_URL,
    appName: 'Boletos Loja',
    emailAdapter: mailAdapter,
    filesAdapter: new FSFilesAdapter(),
    allowClientClassCreation: true,
    logsFolder: path.join(RUN_DIR, 'logs'),
  });
  await server.start();

  const app = express();
  app.use('/parse', server.app);

  app.get('/img/:name', (req, res) => res.type('png').send(png(req.params.name)));

  // Stand-in for the card payment service. Form fields: transaccionbp (a pending Kushki
  // transaction from prepararKushki), kushkiToken, user-id.
  // -> {status:0, entradas:[{id, transaccion, seat, seatId, localidad}]}
  //    or {status:200, mensaje, codigo, tokenPls}
  // A missing token is refused like a declined card.
  const compras = require('./cloud/compras');
  app.post('/apps/kushkipay', express.urlencoded({ extended: false }), async (req, res) => {
    const body = req.body || {};
    const token = body.kushkiToken || '';
    const fallo = (mensaje, codigo) => res.json({ status: 200, mensaje, codigo, tokenPls: token });
    if (!token) return fallo('No se recibió el token de la tarjeta.', '001');
    try {
      const entradas = await compras.completar(body.transaccionbp, 'KSH-' + token.slice(-8).toUpperCase());
      res.json({
        status: 0,
        entradas: entradas.map(e => ({
          id: e.id,
          transaccion: body.transaccionbp,
          seat: e.get('seat') ? e.get('seat').get('code') : 'N/A',
          seatId: e.get('seat') ? e.get('seat').id : 'N/A',
          localidad: e.get('localidad_id'),
        })),
      });
    } catch (e) {
      fallo(e.message, String(e.code || 500));
    }
  });

  app.listen(PORT, HOST, () => console.log(`Parse Server stub at ${SERVER_URL}`));
}

main().catch(e => {
  console.error(e);
  process.exit(1);
});
