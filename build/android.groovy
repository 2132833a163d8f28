// Runs inside Maven (gmavenplus, phase initialize). Does what AGP would do for a unit-test build:
//  1. every resolved dependency of type "aar": unzip it to target/aar/<g>_<a>/, point the Maven
//     artifact at the AAR's classes.jar and mark it "added to classpath" (Maven ignores unknown types);
//  2. run Debian's aapt over src/main/res + every AAR's res/, writing R.java for the app package and
//     for every library package (--extra-packages) and a binary resource apk;
//  3. write com/android/tools/test_config.properties for Robolectric.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

NEWER_FRAMEWORK_ATTRS = ['lStar']
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def libPackages = [] as LinkedHashSet
def resDirs = []
def extraJars = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}")
    def stamp = new File(dir, '.from')
    if (!stamp.exists() || stamp.text != a.file.path) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name); out.parentFile.mkdirs()
                out.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        // aapt (v1) predates the <id name=".."/> shorthand that aapt2-era AARs use in values files
        def resDir = new File(dir, 'res')
        if (resDir.isDirectory()) resDir.eachDirMatch(~/values.*/) { vd ->
            vd.eachFileMatch(~/.*\.xml/) { f ->
                def t = f.getText('UTF-8')
                def t2 = t.replaceAll(/<id(\s+name="[^"]*")\s*\/>/, '<item type="id"$1/>')
                // Debian's framework-res.apk is API 29: framework attrs added later (android:lStar, API 31)
                // become local attrs with the same R.styleable field name (e.g. ColorStateListItem_android_lStar)
                NEWER_FRAMEWORK_ATTRS.each { n ->
                    if (t2.contains("\"android:${n}\"")) {
                        t2 = t2.replace("\"android:${n}\"", "\"android_${n}\"")
                               .replaceFirst(/<resources([^>]*)>/, "<resources\$1><attr name=\"android_${n}\" format=\"float\"/>")
                    }
                }
                if (t2 != t) f.setText(t2, 'UTF-8')
            }
        }
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {   // some AARs carry no code: give Maven an empty jar
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
    }
    def h = new DefaultArtifactHandler('aar'); h.extension = 'jar'; h.addedToClasspath = true; h.language = 'java'
    a.artifactHandler = h
    a.file = classes
    def libsDir = new File(dir, 'libs')   // rare: jars bundled in libs/
    if (libsDir.isDirectory()) libsDir.eachFileMatch(~/.*\.jar/) { extraJars << it }
    def mf = new File(dir, 'AndroidManifest.xml')
    if (mf.exists()) libPackages << new groovy.xml.XmlSlurper().parse(mf).@package.text()
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
}
// jars bundled inside an AAR's libs/ (e.g. emoji2's repackaged.jar) become extra classpath artifacts
if (extraJars) {
    def extra = new LinkedHashSet(project.artifacts)
    extraJars.each { j ->
        def h = new DefaultArtifactHandler('jar'); h.addedToClasspath = true; h.language = 'java'
        def art = new org.apache.maven.artifact.DefaultArtifact('aar-libs', j.parentFile.parentFile.name + '-' + j.name - '.jar',
                '0', 'compile', 'jar', null, h)
        art.file = j
        extra << art
    }
    project.artifacts = extra
}

// ---- aapt ----
def appManifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appPackage = new groovy.xml.XmlSlurper().parse(appManifest).@package.text()
libPackages.remove(appPackage); libPackages.remove('')
// coil.base keeps its committed R (src/main/java/coil/base/R.java); no second R is generated for it
libPackages.remove('coil.base')
def genR = new File(target, 'generated-sources/r'); genR.mkdirs()
def apDir = new File(target, 'android'); apDir.mkdirs()
def ap = new File(apDir, 'resources.ap_')
def cmd = [project.properties['aapt.executable'] ?: 'aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', appManifest.path, '-I', project.properties['android.framework.res'],
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', genR.path, '-F', ap.path]
if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
new File(apDir, 'aapt-command.txt').text = cmd.join(' ') + '\n'
def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def outText = p.inputStream.text
if (p.waitFor() != 0) throw new org.apache.maven.plugin.MojoExecutionException("aapt failed:\n" + outText)
if (outText.trim()) log.info(outText.readLines().take(20).join('\n'))
// the app package keeps its committed R (src/main/java/ru/alrero/plnb/R.java); res/values/public.xml keeps its ids
new File(genR, appPackage.replace('.', '/') + '/R.java').delete()
project.addCompileSourceRoot(genR.path)

// ---- Robolectric wiring ----
def tcDir = new File(project.build.testOutputDirectory, 'com/android/tools'); tcDir.mkdirs()
// Robolectric 4.18.1's DefaultManifestFactory reads exactly these three keys (binary resources mode)
new File(tcDir, 'test_config.properties').text = """android_merged_manifest=${appManifest.path}
android_resource_apk=${ap.path}
android_custom_package=${appPackage}
"""
log.info("android.groovy: ${project.artifacts.count { it.type == 'aar' }} AARs on classpath, ${resDirs.size()} res dirs, ${libPackages.size()} R packages")
