#!/usr/bin/env bash
# Starts the stub backend (Parse Server on PostgreSQL + PostGIS) and reseeds it with fresh data.
# Idempotent; run as root. Installs PostgreSQL/PostGIS with apt-get when missing, starts the
# cluster, makes role and database loja/loja, runs `npm ci` when node_modules is missing or older
# than package-lock.json, (re)starts `node index.js` in the background (log run/server.log, pid
# run/server.pid), waits for /parse/health, then runs seed.js. Env: PORT (default 1337).
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PORT="${PORT:-1337}"
RUN="$DIR/run"
mkdir -p "$RUN"
export DEBIAN_FRONTEND=noninteractive

apt_updated=0
apt_install() {
  if [ "$apt_updated" = 0 ]; then apt-get update -q; apt_updated=1; fi
  apt-get install -y -q "$@"
}

# --- PostgreSQL with PostGIS ---------------------------------------------------------------
if ! command -v pg_ctlcluster >/dev/null 2>&1 || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt_install postgresql
fi
PGVER="$(ls -d /usr/lib/postgresql/*/bin/postgres | sort -V | tail -1 | cut -d/ -f5)"
if [ ! -f "/usr/share/postgresql/$PGVER/extension/postgis.control" ]; then
  apt_install "postgresql-$PGVER-postgis-3"
fi
if ! pg_lsclusters -h | awk -v v="$PGVER" '$1 == v && $2 == "main"' | grep -q .; then
  pg_createcluster "$PGVER" main
fi
if ! pg_lsclusters -h | awk -v v="$PGVER" '$1 == v && $2 == "main" && $4 == "online"' | grep -q .; then
  pg_ctlcluster "$PGVER" main start
fi
PGPORT="$(pg_lsclusters -h | awk -v v="$PGVER" '$1 == v && $2 == "main" {print $3}')"
for _ in $(seq 1 30); do
  pg_isready -q -h 127.0.0.1 -p "$PGPORT" && break
  sleep 1
done

psql_pg() { (cd / && runuser -u postgres -- psql -p "$PGPORT" -v ON_ERROR_STOP=1 -tAq "$@"); }
if [ -z "$(psql_pg -v name=loja <<<"SELECT 1 FROM pg_roles WHERE rolname = :'name'")" ]; then
  psql_pg -v name=loja -v password=loja <<<"CREATE ROLE :\"name\" LOGIN PASSWORD :'password'"
fi
if [ -z "$(psql_pg -v name=loja <<<"SELECT 1 FROM pg_database WHERE datname = :'name'")" ]; then
  psql_pg -v name=loja <<<"CREATE DATABASE :\"name\" OWNER :\"name\""
fi
psql_pg -d loja -c "SET client_min_messages TO warning; CREATE EXTENSION IF NOT EXISTS postgis"
export DATABASE_URI="postgres://loja:loja@127.0.0.1:$PGPORT/loja"

# --- Node and modules --------------------------------------------------------------------
if ! command -v node >/dev/null 2>&1; then
  apt_install nodejs npm
fi
if ! node -e 'const [a,b]=process.versions.node.split(".").map(Number); process.exit(a>20||(a===20&&b>=19)?0:1)'; then
  echo "start.sh: parse-server needs Node >= 20.19, found $(node -v)" >&2
  exit 1
fi
cd "$DIR"
if [ ! -d node_modules ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
  npm ci --no-audit --no-fund
fi

# --- Server ------------------------------------------------------------------------------
bash "$DIR/stop.sh"
PORT="$PORT" setsid nohup node "$DIR/index.js" >"$RUN/server.log" 2>&1 </dev/null &
echo $! >"$RUN/server.pid"

health() {
  node -e "fetch('http://127.0.0.1:$PORT/parse/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"
}
for _ in $(seq 1 60); do
  health && break
  if ! kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
    echo "start.sh: the server stopped; see $RUN/server.log" >&2
    tail -20 "$RUN/server.log" >&2
    exit 1
  fi
  sleep 1
done
if ! health; then
  echo "start.sh: no answer from http://127.0.0.1:$PORT/parse/health; see $RUN/server.log" >&2
  exit 1
fi

PORT="$PORT" node "$DIR/seed.js"
echo "Stub backend ready at http://127.0.0.1:$PORT/parse (pid $(cat "$RUN/server.pid"))"
