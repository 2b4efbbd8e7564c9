#!/usr/bin/env python3
"""Builds chengyu.db, the idiom database that the game-server stand-in serves at
http://game.example/chengyu.db (remote config Application/Chengyu/ChengyuDBURL) and the app
downloads into its databases directory.

The tables are the ones com.cyvovia.normetec.data.AppDatabase_Impl creates and the
app.content.source.Database*Source classes query. Every content value is stored as
app.net.codec.AesCipher makes it: AES (ECB, PKCS#5 padding) with the key in remote config
Application/SecretKey (src/main/assets/config_local.la), then Base64. The rows are made up.

Run from anywhere: python3 stubs/server/gameserver/make_chengyu_db.py  (needs the openssl command)
"""
import base64
import json
import os
import sqlite3
import subprocess

HERE = os.path.dirname(os.path.abspath(__file__))
CONFIG = os.path.join(HERE, '..', '..', '..', 'src', 'main', 'assets', 'config_local.la')
OUT = os.path.join(HERE, 'chengyu.db')

SCHEMA = [
    "CREATE TABLE IF NOT EXISTS `Bubble` (`id` INTEGER NOT NULL, `idioms` TEXT, PRIMARY KEY(`id`))",
    "CREATE TABLE IF NOT EXISTS `QuestionsData` (`questionId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`questionId`))",
    "CREATE TABLE IF NOT EXISTS `Explanation` (`chengyu` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`chengyu`))",
]
BUBBLES = [
    (1, '一心一意,七上八下,十全十美,三心二意'),
    (2, '九牛一毛,五湖四海,四面八方,百发百中'),
]
QUESTIONS = [
    (1, '示例题一：哪个成语说的是专心？'),
    (2, '示例题二：哪个成语说的是心里不安？'),
]
EXPLANATIONS = [
    ('一心一意', '示例释义：只有一个心思，形容专心。'),
    ('七上八下', '示例释义：形容心里慌乱不安。'),
]


def main():
    with open(CONFIG, encoding='utf-8') as f:
        key = json.load(f)['Data']['Application']['SecretKey'].encode('utf-8')

    def encrypt(text):
        raw = subprocess.run(['openssl', 'enc', '-aes-%d-ecb' % (len(key) * 8), '-K', key.hex()],
                             input=text.encode('utf-8'), stdout=subprocess.PIPE, check=True).stdout
        return base64.b64encode(raw).decode('ascii')

    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    for statement in SCHEMA:
        db.execute(statement)
    db.executemany('INSERT INTO Bubble (id, idioms) VALUES (?, ?)',
                   [(i, encrypt(t)) for i, t in BUBBLES])
    db.executemany('INSERT INTO QuestionsData (questionId, content) VALUES (?, ?)',
                   [(i, encrypt(t)) for i, t in QUESTIONS])
    db.executemany('INSERT INTO Explanation (chengyu, content) VALUES (?, ?)',
                   [(w, encrypt(t)) for w, t in EXPLANATIONS])
    db.commit()
    db.close()
    print('wrote', OUT)


if __name__ == '__main__':
    main()
