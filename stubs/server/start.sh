#!/bin/bash
# Starts the stub backend (stubs/server) in the background and waits until its HTTP and MQTT ports
# listen; "start.sh stop" stops it. Ports and data folder: HTTP_PORT (8080), MQTT_PORT (1883),
# DATA_DIR (/tmp/deeme-server, wiped at each start); SEED names the seed file (seed.json here).
set -e
cd "$(dirname "$0")"
HTTP_PORT=${HTTP_PORT:-8080} MQTT_PORT=${MQTT_PORT:-1883} DATA_DIR=${DATA_DIR:-/tmp/deeme-server}
PID_FILE="$DATA_DIR.pid"
if [ "$1" = stop ]; then
  [ -f "$PID_FILE" ] && kill "$(cat "$PID_FILE")" 2>/dev/null || true
  rm -f "$PID_FILE"
  exit 0
fi
[ -d node_modules ] || npm ci --no-audit --no-fund --loglevel=error
rm -rf "$DATA_DIR"
mkdir -p "$DATA_DIR"
node server.js --http "$HTTP_PORT" --mqtt "$MQTT_PORT" --data "$DATA_DIR" --seed "${SEED:-seed.json}" >"$DATA_DIR.log" 2>&1 &
echo $! >"$PID_FILE"
for _ in $(seq 100); do
  if (exec 3<>/dev/tcp/127.0.0.1/"$HTTP_PORT") 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/"$MQTT_PORT") 2>/dev/null; then
    exit 0
  fi
  kill -0 "$(cat "$PID_FILE")" 2>/dev/null || break
  sleep 0.2
done
cat "$DATA_DIR.log" >&2
exit 1
