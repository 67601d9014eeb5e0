#!/usr/bin/env bash
# Installs (Debian's python3-aiosmtpd, python3-pyftpdlib, openssh-server) and starts local servers to
# deliver to, all on 127.0.0.1, each keeping what it receives under $DELIVERY_DIR (default /tmp/xmlp-delivery):
#   SMTP 2525 (mail/, a Maildir) · FTP 2121 · SFTP 22 (sshd, user xmlpdeliv; the scheduler's "Use Secure FTP"
#   goes to port 22 of the chosen FTP server's host) · WebDAV PUT 8088 (webdav/)
#   IPP printer and fax 6631 (ipp/printer, ipp/fax; needs the built classes, see README).
# FTP and SFTP user: $DELIVERY_USER / $DELIVERY_PASSWORD (default xmlpdeliv / xmlpdeliv). Safe to run again.
# Run as root from the project folder after `mvn package`. Uses Debian's /usr/bin/python3.
set -euo pipefail
dir="${DELIVERY_DIR:-/tmp/xmlp-delivery}"
user="${DELIVERY_USER:-xmlpdeliv}"
password="${DELIVERY_PASSWORD:-xmlpdeliv}"
classes="${IPP_CLASSES:-target/xmlpserver-1.0-SNAPSHOT/WEB-INF/classes}"

if ! /usr/bin/python3 -c 'import aiosmtpd, pyftpdlib' 2>/dev/null || [ ! -x /usr/sbin/sshd ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq python3-aiosmtpd python3-pyftpdlib openssh-server >/dev/null
fi
mkdir -p "$dir/mail/tmp" "$dir/mail/new" "$dir/mail/cur" "$dir/ftp" "$dir/webdav" "$dir/ipp" "$dir/log"
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

listening 2525 || nohup /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:2525 -c aiosmtpd.handlers.Mailbox "$dir/mail" \
  >"$dir/log/smtp.log" 2>&1 &
listening 2121 || nohup /usr/bin/python3 -m pyftpdlib -i 127.0.0.1 -p 2121 -w -u "$user" -P "$password" -d "$dir/ftp" \
  >"$dir/log/ftp.log" 2>&1 &
listening 8088 || nohup /usr/bin/python3 - "$dir/webdav" >"$dir/log/webdav.log" 2>&1 <<'PY' &
import os, sys, http.server
root = sys.argv[1]
class Put(http.server.SimpleHTTPRequestHandler):
    def do_PUT(self):
        path = os.path.join(root, self.path.lstrip('/'))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        self.send_response(201); self.send_header('Content-Length', '0'); self.end_headers()
http.server.ThreadingHTTPServer(('127.0.0.1', 8088), Put).serve_forever()
PY

if ! id "$user" >/dev/null 2>&1; then
  useradd -m "$user"
fi
echo "$user:$password" | chpasswd
mkdir -p /run/sshd
ssh-keygen -A >/dev/null
cat >"$dir/sshd_config" <<EOF
ListenAddress 127.0.0.1
Port 22
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
PidFile $dir/sshd.pid
Subsystem sftp internal-sftp
EOF
listening 22 || /usr/sbin/sshd -f "$dir/sshd_config"

listening 6631 || nohup java -cp "$classes" localdevices.IPPReceiver 6631 "$dir/ipp" printer fax \
  >"$dir/log/ipp.log" 2>&1 &
for port in 2525 2121 8088 22 6631; do
  for _ in $(seq 30); do listening "$port" && break; sleep 1; done
  listening "$port" || { echo "nothing listens on 127.0.0.1:$port (logs in $dir/log)"; exit 1; }
done
echo "Delivery servers ready under $dir: smtp 2525, ftp 2121, sftp 22 ($user), webdav 8088, ipp 6631"
