#!/usr/bin/env python3
"""Links src/main/res with the libraries' res (from libs/) by Debian's aapt.

Gives R for com.sylanex.hvi and for every library package in target/generated-sources/r,
the resource package target/resources.ap_, and the test_config.properties through which
Robolectric reads them. com.google.android.play.corecommon keeps the first commit's R.
"""
import os, re, subprocess, sys

root, target = sys.argv[1], sys.argv[2]
main = os.path.join(root, 'src', 'main')
aar_res = os.path.join(root, 'libs', 'target', 'aar-res')
gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
own = {'com.sylanex.hvi', 'com.google.android.play.corecommon'}
packages = [p for p in open(os.path.join(aar_res, 'packages.txt')).read().split() if p not in own]
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', os.path.join(main, 'AndroidManifest.xml'),
       '-S', os.path.join(main, 'res')]
legacy = os.path.join(root, 'libs', 'target', 'aar-res-legacy')
for folder in (aar_res, legacy):
    for lib in sorted(os.listdir(folder)):
        res = os.path.join(folder, lib, 'res')
        if os.path.isdir(res):
            cmd += ['-S', res]
cmd += ['-A', os.path.join(main, 'assets'),
        '-I', '/usr/share/android-framework-res/framework-res.apk',
        '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
        '--extra-packages', ':'.join(packages)]
subprocess.run(cmd, check=True)

# android:lStar (API 31) is not in Debian's framework-res, so the libraries' res lose it; the
# app namespace's lStar, which their colour lists set below API 31, stands for it.
for folder, _, files in os.walk(gen):
    for name in files:
        path = os.path.join(folder, name)
        text = open(path).read()
        text = re.sub(r'( +)(public static final int ColorStateListItem_lStar = \d+;)',
                      r'\1\2\n\1public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;', text)
        open(path, 'w').write(text)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % os.path.join(main, 'AndroidManifest.xml'))
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_merged_assets=%s\n' % os.path.join(main, 'assets'))
    f.write('android_custom_package=com.sylanex.hvi\n')
