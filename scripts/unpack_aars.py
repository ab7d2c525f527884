#!/usr/bin/env python3
"""Unpacks the AARs that libs/ copied: classes into target/classes, res into target/aar-res/<name>/res.

The res files get the changes that Debian's old aapt needs (patch below), and
target/aar-res/packages.txt lists each library's package for aapt's --extra-packages.
The old support libraries (com.android.support, RatingDialog's) keep their classes; their R is
made from AndroidX's resources of the same names, plus their own drawables that
AndroidX lacks (target/aar-res-legacy; their values and layouts would clash with AndroidX's).
"""
import os, re, sys, zipfile, shutil, io

target = sys.argv[1]
aars = os.path.join(target, 'aars')
classes = os.path.join(target, 'classes')
resroot = os.path.join(target, 'aar-res')
legacyroot = os.path.join(target, 'aar-res-legacy')
shutil.rmtree(resroot, ignore_errors=True)
shutil.rmtree(legacyroot, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(resroot)

def unzip_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name.startswith('META-INF/') and not name.startswith('META-INF/services/'):
                continue
            path = os.path.join(classes, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jar.read(name))

def patch(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    def styleable(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*\bname="([^"]+)"', line)
            if a and ('/>' in line) and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
                if a.group(1).startswith('android:'):
                    line = re.sub(r'\s*format="[^"]*"', '', line)
            out.append(line)
        return '\n'.join(out)
    text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)
    return text

macros = {}
for aar in sorted(os.listdir(aars)):
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        for n in z.namelist():
            if n.startswith('res/values') and n.endswith('.xml'):
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode('utf-8')))

packages = []
for aar in sorted(os.listdir(aars)):
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        names = z.namelist()
        for n in names:
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                unzip_jar(z.read(n))
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        packages.append(package)
        legacy = aar.startswith(('appcompat-v7-', 'support-', 'animated-vector-drawable-'))
        base = os.path.join(legacyroot if legacy else resroot, aar[:-4])
        for n in names:
            if not n.startswith('res/') or n.endswith('/'):
                continue
            folder = n.split('/')[1]
            if legacy and not folder.startswith('drawable'):
                continue
            v = re.search(r'-v(\d+)(-|$)', folder)
            if v and int(v.group(1)) >= 30:
                continue
            path = os.path.join(base, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                data = patch(data.decode('utf-8')).encode('utf-8')
            with open(path, 'wb') as f:
                f.write(data)

# of the legacy files, only those whose names AndroidX's res lacks stay
names = set()
for folder, _, files in os.walk(resroot):
    names.update((os.path.basename(folder).split('-')[0], f.split('.')[0]) for f in files)
for folder, _, files in os.walk(legacyroot):
    for f in files:
        if (os.path.basename(folder).split('-')[0], f.split('.')[0]) in names:
            os.remove(os.path.join(folder, f))

with open(os.path.join(resroot, 'packages.txt'), 'w') as f:
    f.write('\n'.join(sorted(set(packages))) + '\n')
