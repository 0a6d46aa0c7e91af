#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources/bin/ (run: python3 tools/gen_data.py)."""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def shorts(*v):
    return struct.pack('>%dh' % len(v), *v)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def png(name, w, h, rgb):
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    row = b'\0' + struct.pack('>I', rgb)[1:] * w
    put(name + '.png', b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def bank(name, images, sets):
    """ImageCache bank: images = [(name, w, h, rgb)], sets = [[action = [frame = (img, sx, sy, w, h, dx, dy, ticks)]]]."""
    out = bytes([len(images)]) + b''.join(utf(i[0]) for i in images) + bytes([len(sets)])
    for acts in sets:
        out += shorts(len(acts))
        for frames in acts:
            out += bytes([len(frames)]) + b''.join(shorts(*f) for f in frames)
    put(name, out)
    for i in images:
        png(*i)


# UI bank: images, then actions (image, w, h), one centred frame each
UI_IMAGES = [('uipanel', 232, 272, 0xFFF4D6), ('uidialog', 208, 108, 0xC6DDF5), ('uihigh', 192, 42, 0xFFB347),
             ('uimark', 46, 32, 0x9CD3FF), ('uiok', 40, 22, 0x3CB043), ('uiback', 40, 22, 0xE0443C)]
UI_ACTS = [(0, 232, 272), (0, 200, 236), (0, 180, 188), (1, 180, 80), (1, 208, 108), (2, 160, 28), (2, 192, 32),
           (2, 56, 42), (2, 64, 26), (3, 46, 32), (3, 16, 24), (4, 40, 22), (5, 40, 22)]
PANEL, PANEL_M, PANEL_S, DLG, DLG_L, BAR, BAR_W, CELL_HI, TAB_HI, CELL, ARROW, OK, BACK = range(13)


def uires():
    bank('uires.bin', UI_IMAGES, [[[(i, 0, 0, w, h, -(w // 2), -(h // 2), 1)] for i, w, h in UI_ACTS]])


# uiform.bin: entries in screen coordinates; draw = action drawn by drawPanel, hi = action drawn by drawElement
def ent(x, y, w, h, draw=-1, hi=-1, style=2):
    return [0, 0, 0 if draw >= 0 else -1, max(draw, 0), 0, 0, 0, 0, 0, x - 32, y - 56, w, h, 0, style, 0, hi, 0]


EMPTY = ent(32, 56, 0, 0)
SOFT_OK, SOFT_BACK = ent(0, 288, 48, 32, OK), ent(192, 288, 48, 32, BACK)


def rows(n, y0, step, hi, text, x=40, w=160):
    d = {}
    for i in range(n):
        y = y0 + step * i
        d[hi + i] = ent(x, y, w, 28, hi=BAR)
        d[text + i] = ent(x, y + 6, w, 22)
    return d


def uiform():
    p = [{} for _ in range(13)]
    p[0] = {0: ent(20, 36, 200, 236, PANEL_M), 3: ent(20, 44, 200, 20),
            9: ent(160, 78, 40, 20), 10: ent(160, 116, 40, 20), 1: SOFT_OK, 2: SOFT_BACK}
    for i in range(5):
        y = 72 + 38 * i
        p[0][4 + i] = ent(40, y, 160, 28, hi=BAR)
        p[0][11 + i] = ent(40, y, 120, 22)
    p[3] = {0: ent(20, 40, 200, 236, PANEL_M), 8: SOFT_OK, **rows(5, 64, 42, 9, 14)}
    p[4] = {0: ent(4, 16, 232, 272, PANEL), 19: ent(20, 22, 200, 20), 20: ent(16, 186, 208, 22),
            23: ent(14, 210, 212, 76, style=0), 17: SOFT_OK, 18: SOFT_BACK}
    for i in range(6):
        x, y = 18 + 148 * (i // 3), 45 + 48 * (i % 3)
        p[4][3 + i] = ent(x, y, 56, 42, hi=CELL)
        p[4][9 + i] = ent(x, y, 56, 42, hi=CELL_HI)
    p[5] = {0: ent(4, 16, 232, 272, PANEL), 1: ent(208, 60, 24, 28, ARROW), 2: ent(208, 240, 24, 28, ARROW),
            5: SOFT_BACK, 6: ent(206, 56, 32, 216), 25: ent(216, 92, 8, 144)}
    for i in range(3):
        p[5][31 + i] = ent(20 + 68 * i, 24, 64, 26, hi=TAB_HI)
        p[5][34 + i] = ent(20 + 68 * i, 28, 64, 22)
    for i in range(5):
        y = 60 + 44 * i
        p[5][20 + i] = ent(12, y, 192, 32, hi=BAR_W)
        p[5][9 + i] = ent(12, y + 7, 110, 22)
        p[5][15 + i] = ent(122, y + 7, 82, 22)
    p[6] = {0: ent(4, 16, 232, 272, PANEL), 16: ent(12, 24, 104, 20), 17: ent(124, 24, 104, 20),
            31: ent(12, 48, 72, 20), 32: ent(84, 48, 72, 20), 33: ent(156, 48, 72, 20), 34: SOFT_OK}
    for k in range(33):
        x, y = 8 + 32 * (k % 7), 76 + 40 * (k // 7)
        p[6][35 + k] = ent(x, y, 32, 24)
        if k < 13:
            p[6][18 + k] = ent(x, y, 32, 38)
    p[8] = {0: ent(30, 120, 180, 80, DLG), 3: ent(40, 130, 160, 60, style=0)}
    p[9] = {0: ent(16, 120, 208, 108, DLG_L), 1: ent(25, 190, 45, 30, OK), 2: ent(180, 190, 40, 24, BACK),
            4: ent(24, 140, 192, 22)}
    p[10] = {0: ent(4, 16, 232, 272, PANEL), 16: ent(4, 112, 24, 96, hi=ARROW), 17: ent(212, 112, 24, 96, hi=ARROW),
             31: ent(20, 236, 200, 24), 14: SOFT_OK, 15: SOFT_BACK}
    for i in range(12):
        x, y = 28 + 64 * (i % 3), 39 + 50 * (i // 3)
        p[10][2 + i] = ent(x, y, 56, 42, hi=CELL)
        p[10][18 + i] = ent(x, y, 56, 42, hi=CELL_HI)
    p[11] = {0: ent(30, 84, 180, 188, PANEL_S), 6: SOFT_OK, 7: SOFT_BACK, **rows(4, 104, 40, 12, 8)}
    p[12] = {0: ent(4, 16, 232, 272, PANEL), 9: ent(12, 28, 104, 20), 10: ent(124, 28, 104, 20),
             11: ent(12, 56, 104, 20), 20: ent(124, 56, 104, 20), 21: SOFT_OK, **rows(3, 100, 42, 12, 16)}
    sizes = [16, 0, 0, 19, 24, 37, 68, 0, 4, 5, 32, 16, 22]
    out = shorts(0, len(sizes))
    for d, n in zip(p, sizes):
        out += shorts(n) + b''.join(shorts(*d.get(i, EMPTY)) for i in range(n))
    put('uiform.bin', out)


# images read with Gfx.loadImage(name)
IMAGES = [('fengmian', 240, 320, 0x2E6E9E), ('gksz', 80, 12, 0x203080), ('effect', 32, 32, 0xFFE040),
          ('qt', 24, 24, 0x8E44AD), ('f1', 24, 24, 0xFF8C00), ('f2', 24, 24, 0xFFFFFF), ('P', 200, 10, 0xFF4020),
          ('PB', 206, 16, 0x404040), ('time', 124, 14, 0x404040), ('T', 90, 8, 0x20C0FF),
          ('smallball', 6, 6, 0xFFFFFF), ('midball', 10, 10, 0xFFFF80)]


def images():
    for i in IMAGES:
        png(*i)


# silent music (384 ticks) and 0.1 s silent 8 kHz 8-bit mono effects
def sounds():
    put('1.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 5) + b'\x83\x00\xff\x2f\x00')
    pcm = b'\x80' * 800
    wav = (b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
           + b'data' + struct.pack('<I', len(pcm)) + pcm)
    for name in ('zd', 'dj', 'fz', 'gy', 'js'):
        put(name + '.wav', wav)


# GameData.load: 0 modules, offsets[1], header version 1, every count 0
def game_data():
    put('gameData.bin', b'\0' + struct.pack('>i', 0) + b'\1' + bytes(11))


# ItemDef.readTable: the eight billing points, no boosts
BILLING = ['解锁后续关卡', '再来一次', '竹蜻蜓', '冲击波', '超级火箭', '能量上限', '时间急速', '时间延缓']


def item_table():
    out = shorts(len(BILLING))
    for i, name in enumerate(BILLING):
        out += bytes([i, 0]) + utf(name) + utf('') * 3 + bytes(4)
    put('item.bin', out)


# game bank: set index = spriteId of a type in assets.bin
def acts(img, n, w, h, dx, dy, frames=2, ticks=4, longer=()):
    return [[(img, 0, 0, w, h, dx, dy, 8 if a in longer else ticks)] * frames for a in range(n)]


def sprites():
    images = [('hero', 32, 32, 0x2050E0), ('model', 16, 16, 0x808080), ('hint', 16, 16, 0xFF60C0),
              ('enemy', 24, 24, 0xE02020), ('monster', 24, 24, 0x9030C0), ('coin', 12, 12, 0xFFD700),
              ('fx', 240, 320, 0xB0FFFF), ('prize', 20, 20, 0xFF8C00), ('plank', 48, 12, 0x8B5A2B),
              ('wall', 24, 48, 0x6B4226), ('cursor', 16, 16, 0x20C020)]
    sets = [[] for _ in range(45)]
    sets[0] = acts(0, 31, 32, 32, -16, -32, longer=(1, 4, 5, 6, 7, 8, 9, 10, 20, 23, 25, 27))
    sets[1] = acts(1, 33, 16, 16, -8, -8) + acts(10, 5, 16, 16, -8, -48)
    sets[2] = acts(2, 2, 16, 16, -8, -8)
    sets[3] = acts(3, 6, 24, 24, -12, -12)
    sets[4] = acts(4, 6, 24, 24, -12, -12)
    sets[5] = acts(5, 4, 12, 12, -6, -6)
    sets[6] = acts(6, 9, 16, 16, -8, -8) + acts(6, 1, 48, 48, -24, -40) + acts(6, 1, 16, 16, -8, -8) + acts(6, 1, 240, 320, 0, 0, 3, 2)
    sets[7] = acts(7, 4, 20, 20, -10, -10)
    sets[8] = acts(8, 2, 48, 12, -24, 0)
    sets[9] = acts(9, 3, 24, 48, -12, -48)
    sets[19] = acts(10, 15, 16, 16, -8, -8)
    sets[44] = acts(10, 4, 48, 48, -24, -24, 4, 3)
    bank('sprites.bin', images, sets)


# actor types: (code, set, flags, params for keys 0x400F..0x4018)
def t(code, sprite, flags=0, *p):
    return (code, sprite, flags) + p + (-1,) * (10 - len(p))


ENEMY = 6  # first enemy type; enemy codes 300..311 are types 6..17
TYPES = [t(0, 0, 0, 4, 3, 5), t(0, 1), t(0, 2), t(0, 6), t(8, 5, 0, 10), t(0, 7)]
TYPES += [t(300, 3, 0, 200, 2, -3, 30, 0, 1, 2, 0, 30),     # coins, push, energy +30, resets the timer
          t(301, 3), t(302, 3, 0, 0, -2, 2, -20, 0, 0, 1, 2),
          t(303, 3, 0, 100, 0, 0, 0, 0, 0, 3, 3), t(304, 3, 0, 0, 3, -2, -10, 0, 0, 4, 4),
          t(305, 3, 0, 0, 0, 4, -30, 0, 0, 5, 5), t(306, 3, 0, 100, 2, -4, 10, 0, 0, 6, 6),
          t(307, 3, 0, 0, 0, 0, 0, 0, 0, 7, 7, 2, 10), t(308, 3, 0, 100, 4, -3, 0, 0, 0, 8, 8),
          t(309, 3, 0, 0, -1, 1, -10, 0, 3, 0, 9, ENEMY + 10), t(310, 3, 0, 0, -3, 0, -15, 0, 0, 1, 10),
          t(311, 3)]
MONSTER = len(TYPES)  # 3, 7, 9, 103, 104, 202, 203, 204, 213, 222, 1000, then the 110 wall
TYPES += [t(3, 4, 0, 1, 0, 2, 3, 0, 0), t(7, 4, 0, 0, 0), t(9, 4, 0, -1, 3, -1, -1, -1, -1, -1, 4),
          t(103, 9, 32), t(104, 4, 0, MONSTER + 5), t(202, 4, 0, 1), t(203, 9), t(204, 4),
          t(213, 8, 32, 1, 60, 3, 0, 0), t(222, 4, 0, 3), t(1000, 4), t(110, 9, 32)]


def assets():
    put('assets.bin', shorts(len(TYPES)) + b''.join(shorts(*x) for x in TYPES))


# 24 levels along a strip; every enemy and monster type stands in some level, the friendly ones first
ORDER = [ENEMY, 4, ENEMY + 7, ENEMY + 1, ENEMY + 3, ENEMY + 6, ENEMY + 2, ENEMY + 4, ENEMY + 5, ENEMY + 8,
         ENEMY + 9, ENEMY + 10, ENEMY + 11] + list(range(MONSTER, len(TYPES)))


def levels():
    out = bytes([24])
    for i in range(24):
        width, base = 1600 + 100 * i, 300 + 60 * i
        out += utf('第%d关' % (i + 1)) + shorts(2, 17, width, 280) + shorts(base, base + 150, base + 300, base + 450)
        kinds = [ORDER[(i * 3 + k) % len(ORDER)] for k in range(6)]
        out += bytes([6]) + b''.join(shorts(kind, 420 + 190 * k, 200 - 40 * (k % 3), k % 2) for k, kind in enumerate(kinds))
    put('levels.bin', out)


def main():
    os.makedirs(OUT, exist_ok=True)
    uiform()
    uires()
    images()
    sounds()
    game_data()
    item_table()
    sprites()
    assets()
    levels()


if __name__ == '__main__':
    main()
