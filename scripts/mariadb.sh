#!/usr/bin/env bash
# Installs (Debian's mariadb-server) and starts MariaDB, then creates the scheduler database, the
# tests' own database xmlpsched_test and their user. Safe to run again. Run as root.
#   SCHED_DB (default xmlpsched), SCHED_USER (default xmlp), SCHED_PASSWORD (default xmlp)
# The scheduler then reaches it as jdbc:mariadb://localhost:3306/$SCHED_DB with org.mariadb.jdbc.Driver.
set -euo pipefail
db="${SCHED_DB:-xmlpsched}"
user="${SCHED_USER:-xmlp}"
password="${SCHED_PASSWORD:-xmlp}"

if ! command -v mariadbd >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
  for _ in $(seq 60); do
    mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
  done
  mariadb-admin ping >/dev/null
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS \`xmlpsched_test\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON \`$db\`.* TO '$user'@'localhost';
GRANT ALL PRIVILEGES ON \`$db\`.* TO '$user'@'127.0.0.1';
GRANT ALL PRIVILEGES ON \`xmlpsched_test\`.* TO '$user'@'localhost';
GRANT ALL PRIVILEGES ON \`xmlpsched_test\`.* TO '$user'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB ready: jdbc:mariadb://localhost:3306/$db user $user"
