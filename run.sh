#!/bin/sh
# Starts the mail server stand-in (stubs/mailstub) and the program in MicroEmulator's phone
# window; the emulator reaches the stand-in through the HTTP proxy setting.
cd "$(dirname "$0")"
PORT=${PORT:-8765}
[ -f target/classpath.txt ] || mvn -q -B package -DskipTests || exit 1
# the emulator's file system (JSR-75): files to attach go into its root c/
mkdir -p "$HOME/.microemulator/filesystem/c"
java -cp target/classes mailstub.MailServer "$PORT" \
    --user demo@mailsvc.example:demo:Demo --user friend@mailsvc.example:friend:Friend \
    --mail "demo@mailsvc.example|friend@mailsvc.example|Friend|Привет|Это письмо лежит в ящике на сервере." &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --propertiesjad mail.jad --impl org.microemu.cldc.file.FileSystem src.main
