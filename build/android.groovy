// Run by gmavenplus-plugin (goal execute) in generate-sources, after Maven resolved the test
// classpath. Bindings used: project (MavenProject), log.
//  1. unpack every dependency of type aar (direct or transitive, any scope) to target/aar/<g>_<a>_<v>
//     and swap the artifact's file for its classes.jar, so kotlinc, javac and surefire see it;
//  2. run Debian's aapt over src/main/res + the res/ of every compile/runtime AAR:
//     R.java for the manifest package and for every AAR package, and target/resources.ap_;
//  3. write com/android/tools/test_config.properties for Robolectric into target/test-classes;
//  4. compile src/main/java less the files named in build/left-out.txt (copied to target/app-sources),
//     stubs/lib (replacements of outside code) and, for the tests, stubs/server.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

File basedir = project.basedir
File target = new File(project.build.directory)
File manifest = new File(basedir, 'src/main/AndroidManifest.xml')
File appRes = new File(basedir, 'src/main/res')
File assets = new File(basedir, 'src/main/assets')
File frameworkRes = new File(project.properties['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk')
File genDir = new File(target, 'generated-sources/r')
File aaptOut = new File(target, 'aapt-r')
File apk = new File(target, 'resources.ap_')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath + File.separator)) return
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
        }
    }
}
def packageOf = { File m -> (m.getText('UTF-8') =~ /(?s)<manifest\b[^>]*?\bpackage\s*=\s*"([^"]+)"/)[0][1] }

// 1. AARs -> classes.jar on the classpath
def classpathAar = new DefaultArtifactHandler('aar')
classpathAar.extension = 'aar'
classpathAar.language = 'java'
classpathAar.addedToClasspath = true

def resDirs = []          // in Maven's resolution order: nearer dependencies first = higher priority
def extraPackages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(target, "aar/${a.groupId}_${a.artifactId}_${a.baseVersion}")
    if (!new File(dir, 'AndroidManifest.xml').isFile()) { dir.deleteDir(); unzip(a.file, dir) }
    File classes = new File(dir, 'classes.jar')
    if (classes.isFile()) {
        a.file = classes
        a.artifactHandler = classpathAar
    } else {
        log.warn("AAR ${a} has no classes.jar")
    }
    def libs = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }
    if (libs) log.warn("AAR ${a} bundles ${libs*.name}: not put on the classpath")
    File aarManifest = new File(dir, 'AndroidManifest.xml')
    if (a.scope in ['compile', 'runtime'] && aarManifest.isFile()) {
        File res = new File(dir, 'res')
        if (res.isDirectory() && res.list().length > 0) resDirs << res
        extraPackages << packageOf(aarManifest)
    }
}

// 2. aapt: R.java (app package + every AAR package, same ids) and the compiled resources .ap_
String appPackage = packageOf(manifest)
extraPackages.remove(appPackage)
aaptOut.deleteDir(); aaptOut.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', frameworkRes.path, '-J', aaptOut.path, '-F', apk.path]
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it.path] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
log.info("aapt: ${resDirs.size()} AAR res folders, R for ${appPackage} + ${extraPackages.size()} AAR packages")
log.debug(cmd.join(' '))
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (out) log.info(out.toString().trim())
if (proc.exitValue() != 0) {
    throw new IllegalStateException("aapt failed (exit ${proc.exitValue()}):\n${err}\ncommand: ${cmd.join(' ')}")
}
if (err) log.warn(err.toString().trim())
// copy only the R.java files whose text changed, so javac's stale check does not rebuild everything
def fresh = [] as Set
aaptOut.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = aaptOut.toPath().relativize(f.toPath()).toString()
    fresh << rel
    File dest = new File(genDir, rel)
    if (!dest.isFile() || dest.text != f.text) { dest.parentFile.mkdirs(); dest.text = f.text }
}
if (genDir.isDirectory()) genDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!(genDir.toPath().relativize(f.toPath()).toString() in fresh)) f.delete()
}
project.addCompileSourceRoot(genDir.path)

// 3. Robolectric reads this from the test classpath (binary resources mode)
def props = new Properties()
props['android_merged_manifest'] = manifest.absolutePath
props['android_merged_resources'] = appRes.absolutePath
props['android_merged_assets'] = assets.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_custom_package'] = appPackage
File testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.withWriter('UTF-8') { props.store(it, 'written by build/android.groovy') }

// 4. the sources: src/main/java less build/left-out.txt, stubs/lib; stubs/server for the tests
File javaDir = new File(basedir, 'src/main/java')
File appSources = new File(target, 'app-sources')
def leftOut = new File(basedir, 'build/left-out.txt').readLines('UTF-8')
    .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }
    .collect { it.replaceFirst(/^src\/main\/java\//, '') } as Set
def kept = [] as Set
javaDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = javaDir.toPath().relativize(f.toPath()).toString()
    if (rel in leftOut) return
    kept << rel
    File dest = new File(appSources, rel)
    if (!dest.isFile() || dest.lastModified() != f.lastModified()) {
        dest.parentFile.mkdirs(); dest.bytes = f.bytes; dest.setLastModified(f.lastModified())
    }
}
if (appSources.isDirectory()) appSources.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!(appSources.toPath().relativize(f.toPath()).toString() in kept)) f.delete()
}
project.compileSourceRoots.remove(javaDir.path)
project.addCompileSourceRoot(appSources.path)
project.addCompileSourceRoot(new File(basedir, 'stubs/lib').path)
project.addTestCompileSourceRoot(new File(basedir, 'stubs/server').path)
log.info("sources: ${kept.size()} first-commit files built, ${leftOut.size()} left out (build/left-out.txt)")
