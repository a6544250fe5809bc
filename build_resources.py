#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (usage: build_resources.py TARGET_DIR).

Unpacks the AAR dependencies that maven-dependency-plugin copied to TARGET/aars, puts their
classes into TARGET/classes, links the app's resources with theirs through Debian's aapt into
TARGET/resources.ap_ and R.java files under TARGET/generated-sources/r, and writes the
test_config.properties through which Robolectric finds the manifest and the resources.
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Debian's aapt (v1) and its API 29 framework reject three things in the AARs' res/values.
FIXES = [
    (re.compile(r'<id name="([^"]+)"\s*/>'), r'<item type="id" name="\1"/>'),
    (re.compile(r'<attr format="[^"]*" (name="android:[^"]+")'), r'<attr \1'),
    (re.compile(r'<attr name="android:lStar"\s*/>'), r'<attr name="android_lStar" format="float"/>'),
]


def main(target):
    base = os.path.dirname(os.path.abspath(__file__))
    classes = os.path.join(target, 'classes')
    res_dirs, packages = [os.path.join(base, 'src', 'main', 'res')], []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*', '*.aar'))):
        out = os.path.join(os.path.dirname(aar), 'unpacked')
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        res = os.path.join(out, 'res')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
            text = open(values, encoding='utf-8').read()
            for pattern, replacement in FIXES:
                text = pattern.sub(replacement, text)
            open(values, 'w', encoding='utf-8').write(text)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res_dirs.append(res)

    r_dir = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(r_dir, exist_ok=True)
    apk = os.path.join(target, 'resources.ap_')
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
               '-J', r_dir, '-F', apk, '--extra-packages', ':'.join(sorted(set(packages)))]
    for res in res_dirs:
        command += ['-S', res]
    subprocess.run(command, check=True)

    config = os.path.join(classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=com.eldetec\n'
                % (manifest, apk, os.path.join(base, 'src', 'main', 'assets')))


if __name__ == '__main__':
    main(sys.argv[1])
