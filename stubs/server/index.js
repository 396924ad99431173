// Stub backend for the Android app: the real Parse Server (PostgreSQL) mounted at /parse, plus a
// stand-in for the card payment endpoint (POST /apps/kushkipay) and tiny placeholder images at /img/.
// Everything it writes at run time lives in run/ (uploaded files in run/files, mails in run/mail).
const fs = require('fs');
const path = require('path');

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

// A 1x1 orange PNG served for every /img/<name> the seed data points at.
const PNG = Buffer.from(
  'iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4n8sAAAPbAW0twpjQAAAAAElFTkSuQmCC',
  'base64');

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

  app.get('/img/:name', (req, res) => res.type('png').send(PNG));

  // Stand-in for the card payment service. Form fields: transaccionbp (a pending Kushki
  // transaction from prepararKushki), kushkiToken, user-id.
  // -> {status:0, entradas:[{id, transaccion, seat, seatId, localidad}]}
  //    or {status:200, mensaje, codigo, tokenPls}
  // A missing token, or one starting with "declined", is refused like a declined card.
  const compras = require('./cloud/compras');
  app.post('/apps/kushkipay', express.urlencoded({ extended: false }), async (req, res) => {
    const body = req.body || {};
    const token = body.kushkiToken || '';
    const fallo = (mensaje, codigo) => res.json({ status: 200, mensaje, codigo, tokenPls: token });
    if (!token) return fallo('No se recibió el token de la tarjeta.', '001');
    if (/^declined/i.test(token)) return fallo('Tarjeta rechazada.', '006');
    try {
      const tx = await compras.obtener('Transacciones', body.transaccionbp, 'La transacción no existe.');
      if (tx.get('tipo') !== 'kushki' || tx.get('usuario').id !== body['user-id']) {
        return fallo('La transacción no es válida.', '002');
      }
      const entradas = await compras.completar(tx.id, 'KSH-' + token.slice(-8).toUpperCase());
      res.json({
        status: 0,
        entradas: entradas.map(e => ({
          id: e.id,
          transaccion: tx.id,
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
