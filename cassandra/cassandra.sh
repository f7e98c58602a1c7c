#!/usr/bin/env bash
# Fetches, starts and stops the Cassandra server (5.0.9, from its served jars) on 127.0.0.1:9042.
# Usage: cassandra/cassandra.sh fetch|start|stop. Jars, data and logs live in .cassandra/ at the root.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
home="$here/../.cassandra"
lib="$home/lib"
mkdir -p "$home"
case "${1:-}" in
  fetch)
    [ -f "$lib/.done" ] && exit 0
    mvn -q -B -f "$here/pom.xml" dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$lib"
    touch "$lib/.done" ;;
  start)
    "$0" fetch
    if (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; then echo "Cassandra already answers on 9042"; exit 0; fi
    sed "s#@DATA@#$home/data#g" "$here/cassandra.yaml.in" > "$home/cassandra.yaml"
    prefix=""
    [ "$(id -u)" = 0 ] && command -v setpriv >/dev/null && prefix="setpriv --bounding-set=-ipc_lock --inh-caps=-ipc_lock"
    $prefix java @"$here/jvm17.args" -Xms512m -Xmx1g -XX:+UseG1GC -XX:+ExitOnOutOfMemoryError \
      -Dcassandra.config="file://$home/cassandra.yaml" -Dlogback.configurationFile="$here/logback.xml" \
      -Dcassandra-foreground=yes -Dcassandra.memtable.row_overhead_size=180 \
      -cp "$lib/*" org.apache.cassandra.service.CassandraDaemon > "$home/cassandra.log" 2>&1 &
    echo $! > "$home/cassandra.pid"
    for _ in $(seq 1 120); do
      if (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; then echo "Cassandra started"; exit 0; fi
      kill -0 "$(cat "$home/cassandra.pid")" 2>/dev/null || { tail -30 "$home/cassandra.log"; exit 1; }
      sleep 1
    done
    echo "Cassandra did not start"; tail -30 "$home/cassandra.log"; exit 1 ;;
  stop)
    [ -f "$home/cassandra.pid" ] && kill "$(cat "$home/cassandra.pid")" 2>/dev/null || true
    rm -f "$home/cassandra.pid" ;;
  *) echo "usage: $0 fetch|start|stop"; exit 2 ;;
esac
