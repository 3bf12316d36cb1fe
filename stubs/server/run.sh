#!/usr/bin/env bash
# Starts the stand-in backend (stubs/server/Server.java, not the real service) in the background.
# 1. makes a key store (SAN = every .example host the code names) and a trust store holding its
#    certificate, 2. writes a hosts file pointing those names at 127.0.0.1, 3. starts the server
#    and waits until it answers. `run.sh stop` stops it.
# A test JVM then needs:
#   -Djdk.net.hosts.file=$OUT/hosts -Djavax.net.ssl.trustStore=$OUT/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit
# Settings: SERVER_OUT (default <project>/target/server), SERVER_PORT (default 443),
# SERVER_ADDR (default 127.0.0.1; another loopback address lets two checkouts test at once).
set -e
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
OUT="${SERVER_OUT:-$ROOT/target/server}"
PORT="${SERVER_PORT:-443}"
ADDR="${SERVER_ADDR:-127.0.0.1}"
PASS=changeit
mkdir -p "$OUT"

if [ "$1" = stop ]; then
  if [ -f "$OUT/server.pid" ] && kill "$(cat "$OUT/server.pid")" 2>/dev/null; then
    while kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null; do sleep 0.2; done
  fi
  rm -f "$OUT/server.pid"
  # A stand-in left running from another checkout holds the same port.
  pkill -f "stubs/server/Server.java .* $PORT .* $ADDR\$" && sleep 1
  exit 0
fi
if [ -f "$OUT/server.pid" ] && kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null; then
  echo "stand-in server already running (pid $(cat "$OUT/server.pid"))"
  exit 0
fi

HOSTS=$(grep -rhoE 'https?://[A-Za-z0-9.-]+\.example\b' "$ROOT/src/main/java" | sed 's#.*://##' | sort -u)
if [ ! -f "$OUT/server.p12" ]; then
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
  rm -f "$OUT/truststore.p12"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app.mall.example" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$OUT/server.p12" -storepass "$PASS" -keypass "$PASS"
  keytool -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.crt"
  keytool -importcert -noprompt -alias server -file "$OUT/server.crt" -storetype PKCS12 \
    -keystore "$OUT/truststore.p12" -storepass "$PASS"
fi
for h in $HOSTS; do echo "$ADDR $h"; done > "$OUT/hosts"

nohup java "$ROOT/stubs/server/Server.java" "$ROOT/stubs/server/data.json" "$PORT" "$OUT/server.p12" "$PASS" "$ADDR" \
  > "$OUT/server.log" 2>&1 &
echo $! > "$OUT/server.pid"
for i in $(seq 1 60); do
  if (exec 3<>"/dev/tcp/$ADDR/$PORT") 2>/dev/null && grep -q 'stand-in server on' "$OUT/server.log"; then
    echo "stand-in server running on $ADDR:$PORT (pid $(cat "$OUT/server.pid")), files in $OUT"
    exit 0
  fi
  kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null || break
  sleep 0.5
done
echo "stand-in server did not start; see $OUT/server.log" >&2
cat "$OUT/server.log" >&2
exit 1
