#!/bin/bash
# full attribution compile despite errors, into /work/h28/target/gaps/javac_full.txt
cd /work/h28
find src/main/java/ stubs/ -name '*.java' | sort > target/gaps/files_full.txt
javac -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -implicit:none -proc:none --should-stop=ifError:FLOW -sourcepath '' -d target/full -cp "$(cat target/gaps/cp.txt)" @target/gaps/files_full.txt > target/gaps/javac_full.txt 2>&1
grep -c 'error:' target/gaps/javac_full.txt
