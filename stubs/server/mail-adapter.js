// Stand-in email adapter: nothing is sent. Each mail Parse Server asks for (e.g. a password reset)
// is written as one JSON file {to, subject, text, date} into run/mail/, so tests can read it.
const fs = require('fs');
const path = require('path');

const MAIL_DIR = path.join(__dirname, 'run', 'mail');
let counter = 0;

function sendMail({ to, subject, text }) {
  fs.mkdirSync(MAIL_DIR, { recursive: true });
  counter += 1;
  const file = path.join(MAIL_DIR, `${Date.now()}-${counter}.json`);
  const mail = { to, subject, text, date: new Date().toISOString() };
  fs.writeFileSync(file, JSON.stringify(mail, null, 2) + '\n');
  return Promise.resolve();
}

module.exports = { sendMail };
