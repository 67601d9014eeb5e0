#!/usr/bin/env bash
# Installs (Debian's postgresql) and starts PostgreSQL, then creates a database and its user for
# report data sources. Safe to run again. Run as root.
#   DATA_DB (default xmlpdata), DATA_USER (default xmlp), DATA_PASSWORD (default xmlp)
# A data source then reaches it as jdbc:postgresql://localhost:5432/$DATA_DB with org.postgresql.Driver.
set -euo pipefail
db="${DATA_DB:-xmlpdata}"
user="${DATA_USER:-xmlp}"
password="${DATA_PASSWORD:-xmlp}"

if ! command -v pg_ctlcluster >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq postgresql >/dev/null
fi

if ! pg_isready -q -h localhost; then
  version="$(ls /usr/lib/postgresql | sort -n | tail -1)"
  pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main >/dev/null
  pg_ctlcluster "$version" main start
  for _ in $(seq 60); do
    pg_isready -q -h localhost && break
    sleep 1
  done
  pg_isready -q -h localhost
fi

su postgres -c "psql -q -v ON_ERROR_STOP=1 -v user='$user' -v password='$password' -v db='$db'" <<'SQL'
SELECT format('CREATE USER %I PASSWORD %L', :'user', :'password')
 WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'user') \gexec
SELECT format('ALTER USER %I PASSWORD %L', :'user', :'password') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db', :'user')
 WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db') \gexec
SQL
echo "PostgreSQL ready: jdbc:postgresql://localhost:5432/$db user $user"
