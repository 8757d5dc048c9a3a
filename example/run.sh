#!/usr/bin/env bash
# Builds the library, starts the site stand-in (stubs/SiteStub.java, on port 443: run as root)
# and runs example/Example.java against it with the given arguments.
set -e
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/SiteStub.java > /dev/null & stub=$!
trap 'kill $stub' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/443) 2> /dev/null; do kill -0 $stub; sleep 0.2; done
java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/keystore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "target/classes:$(cat target/classpath.txt)" example/Example.java "$@"
